package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The row page breaks of a worksheet.
 */
public final class HorizontalPageBreakCollection implements Iterable<HorizontalPageBreak> {
    private final List<HorizontalPageBreak> breaks = new ArrayList<>();

    public HorizontalPageBreakCollection() {
    }

    /** Last column a full-width break reaches. */
    public int getFullWidthLastColumn() {
        return 16383;
    }

    /** Adds a full-width break above the row. */
    public HorizontalPageBreak add(int row) {
        HorizontalPageBreak pageBreak = new HorizontalPageBreak(row, 0, getFullWidthLastColumn());
        breaks.add(pageBreak);
        return pageBreak;
    }

    public void add(HorizontalPageBreak pageBreak) {
        breaks.add(pageBreak);
    }

    @Override
    public Iterator<HorizontalPageBreak> iterator() {
        return breaks.iterator();
    }
}
