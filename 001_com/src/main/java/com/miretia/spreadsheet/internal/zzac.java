package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Row data: height, style, flags and the row's cells (index = column, null = no cell).
 */
public final class zzac extends zzt {
    private final List<zzt> cells = new ArrayList<>();
    /** Height in twips; negative = default. */
    public int height = -1;

    public zzac() {
    }

    public zzac(ExcelWorksheet target, ExcelWorksheet source, zzac row) {
        super(row);
        height = row.height;
        for (zzt cell : row.cells)
            cells.add(cell != null ? ((zzp) cell).zzaInternal(target, source) : null);
    }

    public List<zzt> zzgInternal() {
        return cells;
    }
}
