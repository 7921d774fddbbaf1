/*
 * Visibility states of a sheet: shown, hidden or very hidden.
 */
package com.miretia.spreadsheet;

public enum SheetVisibility {
    VISIBLE,
    HIDDEN,
    VERY_HIDDEN
}
