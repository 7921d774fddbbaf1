/*
 * Pane states of a worksheet: none, frozen or split, as WorksheetPanes stores.
 */
package com.miretia.spreadsheet;

public enum PanesState {
    NONE,
    FROZEN,
    SPLIT
}
