/*
 * Plain list of ranges, created only through create(); addRange is just add, so duplicates and
 * nulls are kept.
 */
package com.miretia.spreadsheet;

import java.util.ArrayList;

/**
 * The ranges of a data validation.
 */
public final class CellRangeCollection extends ArrayList<CellRange> {

    private CellRangeCollection() {
    }

    public static CellRangeCollection create() {
        return new CellRangeCollection();
    }

    public void addRange(CellRange range) {
        add(range);
    }
}
