package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.ElementData;

/**
 * Handle to the storage element of a row or column.
 */
public interface ExcelElementRef {
    /** The allocated element, or null. */
    ElementData getElement();
}
