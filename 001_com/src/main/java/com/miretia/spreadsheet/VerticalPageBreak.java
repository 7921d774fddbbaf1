package com.miretia.spreadsheet;

/**
 * A page break left of a column.
 */
public final class VerticalPageBreak {
    private int column;
    private final int firstRow;
    private final int lastRow;

    VerticalPageBreak(int column, int firstRow, int lastRow) {
        this.column = column;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
    }

    public int getColumn() {
        return column;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    /** Shifts the break for count columns inserted (+) or removed (-) at columnIndex; false when it is removed. */
    public boolean shift(int columnIndex, int columnCount) {
        if (column < columnIndex)
            return true;
        if (columnCount < 0 && column < columnIndex - columnCount)
            return false;
        column += columnCount;
        return column < 16384;
    }
}
