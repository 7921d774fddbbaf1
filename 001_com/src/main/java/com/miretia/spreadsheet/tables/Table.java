package com.miretia.spreadsheet.tables;

import com.miretia.spreadsheet.CellRange;

/**
 * A table: a header row, data rows and an optional totals row.
 */
public final class Table {
    private final String name;
    private final CellRange range;
    private boolean totalsRow;

    Table(String name, CellRange range, boolean totalsRow) {
        this.name = name;
        this.range = range;
        this.totalsRow = totalsRow;
    }

    public String getName() {
        return name;
    }

    /** The whole table, header and totals rows included. */
    public CellRange getRange() {
        return range;
    }

    /** The data rows. */
    public CellRange getDataRange() {
        return range.getSubrangeAbsolute(range.getFirstRowIndex() + 1, range.getFirstColumnIndex(),
                range.getLastRowIndex() - (totalsRow ? 1 : 0), range.getLastColumnIndex());
    }

    public boolean hasTotalsRow() {
        return totalsRow;
    }

    /** Sets whether the table has a totals row; rangeAdjusted: the range already follows (the row was removed). */
    public void setTotalsRow(boolean value, boolean rangeAdjusted) {
        totalsRow = value;
    }

    /** Column-axis offset. */
    public void shiftColumns(int columnIndex, int columnCount, int rowIndex, int rowCount) {
        range.shiftColumns(columnIndex, columnCount, rowIndex, rowCount);
    }

    /** Row-axis offset. */
    public void shiftRows(int rowIndex, int rowCount, int columnIndex, int columnCount) {
        range.shiftRows(rowIndex, rowCount, columnIndex, columnCount);
    }
}
