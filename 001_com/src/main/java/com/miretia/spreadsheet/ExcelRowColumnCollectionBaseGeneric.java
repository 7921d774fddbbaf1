package com.miretia.spreadsheet;

import com.miretia.internal.core.TaggedValue;
import com.miretia.spreadsheet.internal.ElementData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the row and column collections: the sparse element list (null = not allocated) and the
 * insert/remove orchestration over everything that depends on positions.
 */
public abstract class ExcelRowColumnCollectionBaseGeneric<T extends ExcelColumnRowBase> implements Iterable<T> {

    /**
     * First and last index with their offsets (EMU) of a drawing along one axis.
     */
    public static final class DrawingPositionIndexes {
        final int fromIndex;
        final long fromOffset;
        final int toIndex;
        final long toOffset;

        private DrawingPositionIndexes(int fromIndex, long fromOffset, int toIndex, long toOffset) {
            this.fromIndex = fromIndex;
            this.fromOffset = fromOffset;
            this.toIndex = toIndex;
            this.toOffset = toOffset;
        }

        public static DrawingPositionIndexes create(int fromIndex, long fromOffset, int toIndex, long toOffset) {
            return new DrawingPositionIndexes(fromIndex, fromOffset, toIndex, toOffset);
        }
    }

    private final ExcelWorksheet parent;
    private final List<ElementData> items = new ArrayList<>();
    private int storedValue;
    private int version;

    ExcelRowColumnCollectionBaseGeneric(ExcelWorksheet parent) {
        this.parent = parent;
    }

    public abstract T get(int index);

    /** Index limit of this axis. */
    public abstract int getLimit();

    protected abstract int nameToIndex(String name);

    protected abstract Iterable<T> iterable();

    @Override
    public Iterator<T> iterator() {
        return iterable().iterator();
    }

    public ExcelWorksheet getWorksheet() {
        return parent;
    }

    public int size() {
        return items.size();
    }

    public int getStoredValue() {
        return storedValue;
    }

    public void setStoredValue(int value) {
        storedValue = value;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int value) {
        version = value;
    }

    public List<ElementData> getItems() {
        return items;
    }

    /** Pads the list with nulls so that an element can be added at index. */
    protected void padTo(int index) {
        while (items.size() < index)
            items.add(null);
    }

    /** Removes the existing entries in [index, index+count). */
    protected void removeItems(int index, int count) {
        if (index < items.size())
            items.subList(index, Math.min(index + count, items.size())).clear();
    }

    /** Removes count rows/columns at index. */
    public void removeAndAdjust(int index, int count) {
        adjustForShift(index, -count, 0, crossLimit());
        removeItems(index, count);
        version++;
    }

    /** Adjusts everything for count rows/columns about to be inserted at index; entries pushed past the limit are dropped. */
    public void adjustForInsert(int index, int count) {
        adjustForShift(index, count, 0, crossLimit());
        int keep = Math.max(getLimit() - count, index);
        if (items.size() > keep)
            items.subList(keep, items.size()).clear();
    }

    /** Runs the adjust hooks for count (negative: removed) rows/columns at index within the cross band. */
    public void adjustForShift(int index, int count, int crossIndex, int crossCount) {
        shiftMergedRanges(index, count, crossIndex, crossCount);
        shiftDefinedNames(index, count, crossIndex, crossCount);
        shiftFormulas(index, count, crossIndex, crossCount);
        if (crossIndex == 0 && crossCount >= crossLimit())
            shiftPageBreaks(index, count);
        shiftTables(index, count, crossIndex, crossCount);
        shiftDataValidations(index, count, crossIndex, crossCount);
        shiftConditionalFormats(index, count, crossIndex, crossCount);
        moveDrawings(index, count, crossIndex, crossCount);
    }

    private int crossLimit() {
        return (parent.getRows() == this ? parent.getColumns() : parent.getRows()).getLimit();
    }

    private void moveDrawings(int index, int count, int crossIndex, int crossCount) {
        for (ExcelPicture picture : parent.getPictures()) {
            ExcelDrawingPosition position = picture.getPosition();
            if (position == null || position.getMode() == PositioningMode.FREE_FLOATING)
                continue;
            TaggedValue<DrawingPositionIndexes> result = getDrawingIndexes(position, crossIndex, crossCount);
            if (!result.isFirst())
                continue;
            DrawingPositionIndexes old = result.getValue();
            int from = old.fromIndex, to = old.toIndex;
            long fromOffset = old.fromOffset, toOffset = old.toOffset;
            if (count >= 0) {
                if (from >= index)
                    from += count;
                to = position.getMode() == PositioningMode.MOVE ? to + from - old.fromIndex : to >= index ? to + count : to;
            } else {
                int end = index - count;
                if (from >= end)
                    from += count;
                else if (from >= index) {
                    from = index;
                    fromOffset = 0;
                }
                if (position.getMode() == PositioningMode.MOVE)
                    to += from - old.fromIndex;
                else if (to >= end)
                    to += count;
                else if (to >= index) {
                    to = index;
                    toOffset = 0;
                }
            }
            int last = getLimit() - 1;
            setDrawingIndexes(position, Math.min(from, last), fromOffset, Math.min(to, last), toOffset);
        }
    }

    /** Read a drawing's indexes on this axis; case first when it lies inside the cross band. */
    public abstract TaggedValue<DrawingPositionIndexes> getDrawingIndexes(ExcelDrawingPosition position, int crossIndex, int crossCount);

    public abstract void setDrawingIndexes(ExcelDrawingPosition position, int fromIndex, long fromOffset, int toIndex, long toOffset);

    /** Merged ranges. */
    protected abstract void shiftMergedRanges(int index, int count, int crossIndex, int crossCount);

    /** Defined names. */
    protected abstract void shiftDefinedNames(int index, int count, int crossIndex, int crossCount);

    /** Formulas of every worksheet. */
    protected abstract void shiftFormulas(int index, int count, int crossIndex, int crossCount);

    /** Page breaks. */
    protected abstract void shiftPageBreaks(int index, int count);

    /** Tables. */
    protected abstract void shiftTables(int index, int count, int crossIndex, int crossCount);

    /** Data validations. */
    protected abstract void shiftDataValidations(int index, int count, int crossIndex, int crossCount);

    /** Conditional formats. */
    protected abstract void shiftConditionalFormats(int index, int count, int crossIndex, int crossCount);
}
