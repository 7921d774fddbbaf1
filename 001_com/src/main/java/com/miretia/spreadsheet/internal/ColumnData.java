package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.ExcelWorksheet;

/**
 * Column data: width, style and flags.
 */
public final class ColumnData extends ElementData {
    /** Width in 1/256 of the zero-character width; negative = default. */
    private int width = -1;

    public ColumnData() {
    }

    public ColumnData(ExcelWorksheet target, ColumnData source) {
        super(source);
        width = source.width;
    }

    public boolean isDefaultWidth() {
        return width < 0;
    }

    public int getWidth(ExcelWorksheet worksheet) {
        return width < 0 ? (int) worksheet.getDefaultColumnWidth() : width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
