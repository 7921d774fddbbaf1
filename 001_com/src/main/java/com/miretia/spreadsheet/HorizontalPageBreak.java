package com.miretia.spreadsheet;

/**
 * A page break above a row.
 */
public final class HorizontalPageBreak {
    private int row;
    private final int firstColumn;
    private final int lastColumn;

    HorizontalPageBreak(int row, int firstColumn, int lastColumn) {
        this.row = row;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
    }

    public int getRow() {
        return row;
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public int getLastColumn() {
        return lastColumn;
    }

    /** Shifts the break for count rows inserted (+) or removed (-) at rowIndex; false when it is removed. */
    public boolean shift(int rowIndex, int rowCount) {
        if (row < rowIndex)
            return true;
        if (rowCount < 0 && row < rowIndex - rowCount)
            return false;
        row += rowCount;
        return row < 1048576;
    }
}
