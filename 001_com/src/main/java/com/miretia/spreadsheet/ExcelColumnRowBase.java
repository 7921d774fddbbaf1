/*
 * Base view of one row or column, addressed by index into its collection's element list. Reads
 * look the element up by index on each call and return defaults when it is missing. Setters
 * allocate the element and pad the list with nulls up to the index. The view also keeps the
 * element it saw last, which getHeldElementRef exposes to code that must follow that element
 * rather than the index.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.CellStyleData;
import com.miretia.spreadsheet.internal.ElementData;

import java.util.List;

/**
 * View of one row or column; its data lives in the collection's element, allocated by setters.
 */
public abstract class ExcelColumnRowBase implements ExcelElementRef {
    private final ExcelWorksheet worksheet;
    private final int index;
    // The element found at creation or allocated here; it stays with its row or column when they shift.
    private ElementData element;

    ExcelColumnRowBase(ExcelWorksheet worksheet, int index) {
        this.worksheet = worksheet;
        this.index = index;
        // Captures whatever element is at the index now; null when unallocated.
        element = getElement();
    }

    abstract ExcelRowColumnCollectionBaseGeneric<?> collection();

    abstract ElementData newElement();

    @Override
    public ElementData getElement() {
        // Looks up by index every time, so after rows or columns shift, this can return a
        // different element than the held one.
        List<ElementData> items = collection().getItems();
        return index < items.size() ? items.get(index) : null;
    }

    ElementData allocate() {
        ElementData element = getElement();
        if (element == null) {
            List<ElementData> items = collection().getItems();
            // Pads with null slots so that index becomes a valid position; for example, a list of
            // 3 with index 5 gains slots 3, 4 and 5.
            while (items.size() <= index)
                items.add(null);
            items.set(index, element = newElement());
        }
        // Updates the held element, so a view created before allocation still tracks the newly
        // made element.
        return this.element = element;
    }

    public ExcelElementRef getHeldElementRef() {
        // The lambda reads the field when it is called, so a later allocate on this view is
        // visible through the returned ref.
        return () -> element;
    }

    public ExcelWorksheet getWorksheet() {
        return worksheet;
    }

    public int getIndex() {
        return index;
    }

    public boolean isHidden() {
        // Getters return false or 0 for an unallocated element without allocating one.
        ElementData element = getElement();
        return element != null && element.hidden;
    }

    public void setHidden(boolean value) {
        allocate().hidden = value;
    }

    public boolean isCollapsed() {
        ElementData element = getElement();
        return element != null && element.collapsed;
    }

    public void setCollapsed(boolean value) {
        allocate().collapsed = value;
    }

    public int getOutlineLevel() {
        ElementData element = getElement();
        return element != null ? element.outlineLevel : 0;
    }

    public void setOutlineLevel(int value) {
        allocate().outlineLevel = value;
    }

    public CellStyle getStyle() {
        ElementData element = getElement();
        CellStyleData data = element != null ? element.getStyleData() : new CellStyleData();
        // Allocation is left to the style callback, so reading the style of an empty row or column
        // creates nothing.
        return new CellStyle(data, d -> allocate().setStyleData(d));
    }

    public void setStyle(CellStyle style) {
        allocate().setStyleData(style.getData().copy());
    }
}
