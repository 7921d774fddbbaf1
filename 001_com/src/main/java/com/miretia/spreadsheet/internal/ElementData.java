package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.internal.styles.CellStyleData;

/**
 * Storage of one allocated row, column or cell: its style data and the
 * row/column flags.
 */
public abstract class ElementData {
    private CellStyleData style;
    public boolean hidden;
    public boolean collapsed;
    public int outlineLevel;

    protected ElementData() {
    }

    protected ElementData(ElementData source) {
        style = source.style != null ? source.style.copy() : null;
        hidden = source.hidden;
        collapsed = source.collapsed;
        outlineLevel = source.outlineLevel;
    }

    /** Style data (the default data once first asked for). */
    public CellStyleData getStyleData() {
        if (style == null)
            style = new CellStyleData();
        return style;
    }

    public void setStyleData(CellStyleData style) {
        this.style = style;
    }
}
