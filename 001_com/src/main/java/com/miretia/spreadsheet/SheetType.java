package com.miretia.spreadsheet;

/**
 * Kind of a sheet of the workbook.
 */
public enum SheetType {
    WORKSHEET
}
