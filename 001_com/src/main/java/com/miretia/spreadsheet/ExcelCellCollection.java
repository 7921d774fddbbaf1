package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.RowData;
import com.miretia.spreadsheet.internal.CellData;
import com.miretia.spreadsheet.internal.ElementData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The allocated cells of one row (index = column).
 */
public final class ExcelCellCollection implements Iterable<ExcelCell> {
    private final ExcelRow row;

    ExcelCellCollection(ExcelRow row) {
        this.row = row;
    }

    private List<ElementData> cells() {
        RowData data = row.getRowElement();
        return data != null ? data.getCells() : Collections.emptyList();
    }

    public ExcelCell get(int columnIndex) {
        return row.getCell(columnIndex);
    }

    public int size() {
        return cells().size();
    }

    @Override
    public Iterator<ExcelCell> iterator() {
        List<ExcelCell> result = new ArrayList<>();
        List<ElementData> cells = cells();
        for (int i = 0; i < cells.size(); i++)
            if (cells.get(i) != null)
                result.add(get(i));
        return result.iterator();
    }

    /** Removes the cell slot at the column, shifting later cells left. */
    public void removeCell(int columnIndex) {
        List<ElementData> cells = cells();
        if (columnIndex < cells.size())
            cells.remove(columnIndex);
    }

    /**
     * Inserts count cell slots at the column; with a source cell each slot gets its style
     * (emptyInsert) or a full copy of it.
     */
    public void insertCells(int columnIndex, int count, ExcelCell sourceCell, boolean emptyInsert) {
        CellData source = sourceCell != null ? sourceCell.getElement() : null;
        if (source == null && columnIndex >= size())
            return;
        List<ElementData> cells = row.allocateRowElement().getCells();
        while (cells.size() < columnIndex)
            cells.add(null);
        for (int i = 0; i < count; i++) {
            CellData item = null;
            if (source != null && !emptyInsert)
                item = source.copy(row.getWorksheet(), sourceCell.getWorksheet());
            else if (source != null) {
                item = new CellData();
                item.setStyleData(row.getWorksheet().getParent().getStyles().getDataToStore(source.getStyleData(), true));
            }
            cells.add(columnIndex, item);
        }
        if (cells.size() > 16384)
            cells.subList(16384, cells.size()).clear();
    }

    /** Clears all cells of the row. */
    public void clear() {
        cells().clear();
    }
}
