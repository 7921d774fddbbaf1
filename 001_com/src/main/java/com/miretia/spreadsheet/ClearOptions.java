package com.miretia.spreadsheet;

/**
 * Parts of a cell to clear.
 */
public enum ClearOptions {
    CONTENT,
    COMMENT,
    HYPERLINK
}
