package com.miretia.spreadsheet.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The merged ranges of a worksheet.
 */
public final class zzao {
    private final List<zzan> ranges = new ArrayList<>();

    public Iterable<zzan> zzaInternal() {
        return ranges;
    }

    public void zzaInternal(zzan range) {
        ranges.add(range);
    }

    public void zzbInternal(zzan range) {
        ranges.remove(range);
    }
}
