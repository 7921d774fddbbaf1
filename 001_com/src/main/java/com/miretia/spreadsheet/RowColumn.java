/*
 * Holds an immutable row and column pair, both fixed when it is constructed.
 */
package com.miretia.spreadsheet;

public final class RowColumn {
    private final int row;
    private final int column;

    public RowColumn(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
