/*
 * Kinds of sheet; worksheets are the only kind listed.
 */
package com.miretia.spreadsheet;

public enum SheetType {
    WORKSHEET
}
