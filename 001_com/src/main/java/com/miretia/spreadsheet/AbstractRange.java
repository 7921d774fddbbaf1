package com.miretia.spreadsheet;

/**
 * A cell or a rectangular range of cells.
 */
public abstract class AbstractRange {

    AbstractRange() {
    }

    /** This as a CellRange. */
    public abstract CellRange asCellRange();

    public abstract CellStyle getStyle();

    public abstract void setStyle(CellStyle style);

    public abstract ExcelComment getComment();

    public abstract SpreadsheetHyperlink getHyperlink();

    public abstract Object getValue();

    /** The stored value (a rich text value is returned as is). */
    public abstract Object getRawValue();

    public abstract String getFormula();
}
