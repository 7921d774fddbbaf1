package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.ExcelWorksheet;

/**
 * A merged range of a worksheet.
 */
public final class MergedRange extends CellRange {
    public MergedRange(ExcelWorksheet worksheet, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        super(worksheet, firstRow, firstColumn, lastRow, lastColumn);
    }

    /** Rows inserted inside the range take the style of its first row. */
    public void copyStyleToInsertedRows(int rowIndex, int rowCount) {
        for (int c = getFirstColumnIndex(); c <= getLastColumnIndex(); c++)
            for (int r = rowIndex; r < rowIndex + rowCount; r++)
                copyStyle(getFirstRowIndex(), c, r, c);
    }

    /** Columns inserted inside the range take the style of its first column. */
    public void copyStyleToInsertedColumns(int columnIndex, int columnCount) {
        for (int r = getFirstRowIndex(); r <= getLastRowIndex(); r++)
            for (int c = columnIndex; c < columnIndex + columnCount; c++)
                copyStyle(r, getFirstColumnIndex(), r, c);
    }

    private void copyStyle(int fromRow, int fromColumn, int toRow, int toColumn) {
        ExcelWorksheet ws = getWorksheet();
        if (ws.getRow(fromRow).getCell(fromColumn).getElement() != null)
            ws.getRow(toRow).getCell(toColumn).setStyle(ws.getRow(fromRow).getCell(fromColumn).getStyle());
    }
}
