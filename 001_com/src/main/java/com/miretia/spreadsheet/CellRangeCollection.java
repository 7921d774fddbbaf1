package com.miretia.spreadsheet;

import java.util.ArrayList;

/**
 * The ranges of a data validation.
 */
public final class CellRangeCollection extends ArrayList<CellRange> {

    private CellRangeCollection() {
    }

    public static CellRangeCollection zzaInternal() {
        return new CellRangeCollection();
    }

    public void zzaInternal(CellRange range) {
        add(range);
    }
}
