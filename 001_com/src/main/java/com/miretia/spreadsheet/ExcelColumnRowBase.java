package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.zzi;
import com.miretia.spreadsheet.internal.zzt;

import java.util.List;

/**
 * View of one row or column; its data lives in the collection's element, allocated by setters.
 */
public abstract class ExcelColumnRowBase implements ExcelElementRef {
    private final ExcelWorksheet worksheet;
    private final int index;
    // The element found at creation or allocated here; it stays with its row or column when they shift.
    private zzt element;

    ExcelColumnRowBase(ExcelWorksheet worksheet, int index) {
        this.worksheet = worksheet;
        this.index = index;
        element = zzcInternal();
    }

    abstract ExcelRowColumnCollectionBaseGeneric<?> collection();

    abstract zzt newElement();

    @Override
    public zzt zzcInternal() {
        List<zzt> items = collection().zzhInternal();
        return index < items.size() ? items.get(index) : null;
    }

    zzt allocate() {
        zzt element = zzcInternal();
        if (element == null) {
            List<zzt> items = collection().zzhInternal();
            while (items.size() <= index)
                items.add(null);
            items.set(index, element = newElement());
        }
        return this.element = element;
    }

    public ExcelElementRef zzkInternal() {
        return () -> element;
    }

    public ExcelWorksheet zzlInternal() {
        return worksheet;
    }

    public int getIndex() {
        return index;
    }

    public boolean isHidden() {
        zzt element = zzcInternal();
        return element != null && element.hidden;
    }

    public void setHidden(boolean value) {
        allocate().hidden = value;
    }

    public boolean isCollapsed() {
        zzt element = zzcInternal();
        return element != null && element.collapsed;
    }

    public void setCollapsed(boolean value) {
        allocate().collapsed = value;
    }

    public int getOutlineLevel() {
        zzt element = zzcInternal();
        return element != null ? element.outlineLevel : 0;
    }

    public void setOutlineLevel(int value) {
        allocate().outlineLevel = value;
    }

    public CellStyle getStyle() {
        zzt element = zzcInternal();
        zzi data = element != null ? element.zzbInternal() : new zzi();
        return new CellStyle(data, d -> allocate().zzaInternal(d));
    }

    public void setStyle(CellStyle style) {
        allocate().zzaInternal(style.zzhInternal().zzaInternal());
    }
}
