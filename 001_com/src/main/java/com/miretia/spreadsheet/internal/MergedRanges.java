/*
 * Keeps a worksheet's merged ranges in insertion order; remove drops the first entry equal to the
 * given range.
 */
package com.miretia.spreadsheet.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The merged ranges of a worksheet.
 */
public final class MergedRanges {
    private final List<MergedRange> ranges = new ArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    public Iterable<MergedRange> getRanges() {
        return ranges;
    }

    public void add(MergedRange range) {
        ranges.add(range);
    }

    public void remove(MergedRange range) {
        ranges.remove(range);
    }
}
