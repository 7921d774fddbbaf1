/*
 * Kinds of reference; RangeReference reports ABSTRACT_RANGE.
 */
package com.miretia.spreadsheet.internal.excelreference;

public enum ExcelReferenceType {
    ABSTRACT_RANGE,
    TABLE
}
