/*
 * The four panes of a split window; WorksheetPanes keeps the active one.
 */
package com.miretia.spreadsheet;

public enum PanePosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
