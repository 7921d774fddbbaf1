package com.miretia.spreadsheet;

/**
 * How a drawing follows the cells under it.
 */
public enum PositioningMode {
    MOVE_AND_SIZE,
    MOVE,
    FREE_FLOATING
}
