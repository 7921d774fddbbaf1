package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.zzac;
import com.miretia.spreadsheet.internal.zzp;
import com.miretia.spreadsheet.internal.zzt;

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

    private List<zzt> cells() {
        zzac data = row.zzdInternal();
        return data != null ? data.zzgInternal() : Collections.emptyList();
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
        List<zzt> cells = cells();
        for (int i = 0; i < cells.size(); i++)
            if (cells.get(i) != null)
                result.add(get(i));
        return result.iterator();
    }

    /** Removes the cell slot at the column, shifting later cells left. */
    public void zzaInternal(int columnIndex) {
        List<zzt> cells = cells();
        if (columnIndex < cells.size())
            cells.remove(columnIndex);
    }

    /**
     * Inserts count cell slots at the column; with a source cell each slot gets its style
     * (emptyInsert) or a full copy of it.
     */
    public void zzaInternal(int columnIndex, int count, ExcelCell sourceCell, boolean emptyInsert) {
        zzp source = sourceCell != null ? sourceCell.zzcInternal() : null;
        if (source == null && columnIndex >= size())
            return;
        List<zzt> cells = row.zzeInternal().zzgInternal();
        while (cells.size() < columnIndex)
            cells.add(null);
        for (int i = 0; i < count; i++) {
            zzp item = null;
            if (source != null && !emptyInsert)
                item = source.zzaInternal(row.zzlInternal(), sourceCell.getWorksheet());
            else if (source != null) {
                item = new zzp();
                item.zzaInternal(row.zzlInternal().getParent().getStyles().zzaInternal(source.zzbInternal(), true));
            }
            cells.add(columnIndex, item);
        }
        if (cells.size() > 16384)
            cells.subList(16384, cells.size()).clear();
    }

    /** Clears all cells of the row. */
    public void zzbInternal() {
        cells().clear();
    }
}
