package com.miretia.spreadsheet.internal.openxml.preservation;

/**
 * What a worksheet keeps of its package parts that it does not load.
 */
public final class zzp {

    private zzd drawing;

    public void zzaInternal(zzd drawing) {
        this.drawing = drawing;
    }

    /** The preserved drawing anchors, or null. */
    public zzd zzbInternal() {
        return drawing;
    }
}
