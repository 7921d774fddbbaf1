package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.internal.styles.zzi;

/**
 * Storage of one allocated row, column or cell: its style data and the
 * row/column flags.
 */
public abstract class zzt {
    private zzi style;
    public boolean hidden;
    public boolean collapsed;
    public int outlineLevel;

    protected zzt() {
    }

    protected zzt(zzt source) {
        style = source.style != null ? source.style.zzaInternal() : null;
        hidden = source.hidden;
        collapsed = source.collapsed;
        outlineLevel = source.outlineLevel;
    }

    /** Style data (the default data once first asked for). */
    public zzi zzbInternal() {
        if (style == null)
            style = new zzi();
        return style;
    }

    public void zzaInternal(zzi style) {
        this.style = style;
    }
}
