package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The column page breaks of a worksheet.
 */
public final class VerticalPageBreakCollection implements Iterable<VerticalPageBreak> {
    private final List<VerticalPageBreak> breaks = new ArrayList<>();

    public VerticalPageBreakCollection() {
    }

    /** Last row a full-height break reaches. */
    public int getFullHeightLastRow() {
        return 1048575;
    }

    /** Adds a full-height break left of the column. */
    public VerticalPageBreak add(int column) {
        VerticalPageBreak pageBreak = new VerticalPageBreak(column, 0, getFullHeightLastRow());
        breaks.add(pageBreak);
        return pageBreak;
    }

    public void add(VerticalPageBreak pageBreak) {
        breaks.add(pageBreak);
    }

    @Override
    public Iterator<VerticalPageBreak> iterator() {
        return breaks.iterator();
    }
}
