/*
 * Holds a worksheet's display settings as independent mutable fields behind plain getters and
 * setters. Setters store values unchecked, so a zoom of 0 or a negative first visible row or
 * column is kept as given. Each ExcelWorksheet creates its own instance, so an untouched sheet
 * reports the defaults below.
 */
package com.miretia.spreadsheet;

/**
 * View settings of a worksheet. The zoom is in percent.
 */
public final class ExcelViewOptions {
    /**
     * Formulas and right-to-left layout start off; the other five flags start on.
     */
    private boolean showFormulas;
    private boolean showGridLines = true;
    private boolean showSheetHeaders = true;
    private boolean showZeroValues = true;
    private boolean showColumnsFromRightToLeft;
    /**
     * By default, outline buttons sit below grouped rows and to the right of grouped columns.
     */
    private boolean outlineRowButtonsBelow = true;
    private boolean outlineColumnButtonsRight = true;
    /**
     * Percent: 100 is actual size and 50 is half size.
     */
    private int zoom = 100;
    /**
     * Zero-based indexes of the top-left visible cell; both start at 0, so the view opens at the
     * sheet's first row and column.
     */
    private int firstVisibleRow;
    private int firstVisibleColumn;

    public boolean isShowFormulas() {
        return showFormulas;
    }

    public void setShowFormulas(boolean showFormulas) {
        this.showFormulas = showFormulas;
    }

    public boolean isShowGridLines() {
        return showGridLines;
    }

    public void setShowGridLines(boolean showGridLines) {
        this.showGridLines = showGridLines;
    }

    public boolean isShowSheetHeaders() {
        return showSheetHeaders;
    }

    public void setShowSheetHeaders(boolean showSheetHeaders) {
        this.showSheetHeaders = showSheetHeaders;
    }

    public boolean isShowZeroValues() {
        return showZeroValues;
    }

    public void setShowZeroValues(boolean showZeroValues) {
        this.showZeroValues = showZeroValues;
    }

    public boolean isShowColumnsFromRightToLeft() {
        return showColumnsFromRightToLeft;
    }

    public void setShowColumnsFromRightToLeft(boolean showColumnsFromRightToLeft) {
        this.showColumnsFromRightToLeft = showColumnsFromRightToLeft;
    }

    public boolean isOutlineRowButtonsBelow() {
        return outlineRowButtonsBelow;
    }

    public void setOutlineRowButtonsBelow(boolean outlineRowButtonsBelow) {
        this.outlineRowButtonsBelow = outlineRowButtonsBelow;
    }

    public boolean isOutlineColumnButtonsRight() {
        return outlineColumnButtonsRight;
    }

    public void setOutlineColumnButtonsRight(boolean outlineColumnButtonsRight) {
        this.outlineColumnButtonsRight = outlineColumnButtonsRight;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        // No range check is made; any int, including 0, is stored.
        this.zoom = zoom;
    }

    public int getFirstVisibleRow() {
        return firstVisibleRow;
    }

    public void setFirstVisibleRow(int firstVisibleRow) {
        this.firstVisibleRow = firstVisibleRow;
    }

    public int getFirstVisibleColumn() {
        return firstVisibleColumn;
    }

    public void setFirstVisibleColumn(int firstVisibleColumn) {
        this.firstVisibleColumn = firstVisibleColumn;
    }
}
