package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Row data: height, style, flags and the row's cells (index = column, null = no cell).
 */
public final class RowData extends ElementData {
    private final List<ElementData> cells = new ArrayList<>();
    /** Height in twips; negative = default. */
    public int height = -1;

    public RowData() {
    }

    public RowData(ExcelWorksheet target, ExcelWorksheet source, RowData row) {
        super(row);
        height = row.height;
        for (ElementData cell : row.cells)
            cells.add(cell != null ? ((CellData) cell).copy(target, source) : null);
    }

    public List<ElementData> getCells() {
        return cells;
    }
}
