package com.miretia.spreadsheet;

import com.miretia.internal.core.zzar;
import com.miretia.spreadsheet.internal.zzt;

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

        public static DrawingPositionIndexes zzaInternal(int fromIndex, long fromOffset, int toIndex, long toOffset) {
            return new DrawingPositionIndexes(fromIndex, fromOffset, toIndex, toOffset);
        }
    }

    private final ExcelWorksheet parent;
    private final List<zzt> items = new ArrayList<>();
    private int zzc;
    private int version;

    ExcelRowColumnCollectionBaseGeneric(ExcelWorksheet parent) {
        this.parent = parent;
    }

    public abstract T get(int index);

    /** Index limit of this axis. */
    public abstract int zzaInternal();

    protected abstract int zzaInternal(String name);

    protected abstract Iterable<T> zzbInternal();

    @Override
    public Iterator<T> iterator() {
        return zzbInternal().iterator();
    }

    public ExcelWorksheet zzeInternal() {
        return parent;
    }

    public int size() {
        return items.size();
    }

    public int zzcInternal() {
        return zzc;
    }

    public void zzcInternal(int value) {
        zzc = value;
    }

    public int zzdInternal() {
        return version;
    }

    public void zzdInternal(int value) {
        version = value;
    }

    public List<zzt> zzhInternal() {
        return items;
    }

    /** Pads the list with nulls so that an element can be added at index. */
    protected void zzaInternal(int index) {
        while (items.size() < index)
            items.add(null);
    }

    /** Removes the existing entries in [index, index+count). */
    protected void zzbInternal(int index, int count) {
        if (index < items.size())
            items.subList(index, Math.min(index + count, items.size())).clear();
    }

    /** Removes count rows/columns at index. */
    public void zzcInternal(int index, int count) {
        zziInternal(index, -count, 0, crossLimit());
        zzbInternal(index, count);
        version++;
    }

    /** Adjusts everything for count rows/columns about to be inserted at index; entries pushed past the limit are dropped. */
    public void zzdInternal(int index, int count) {
        zziInternal(index, count, 0, crossLimit());
        int keep = Math.max(zzaInternal() - count, index);
        if (items.size() > keep)
            items.subList(keep, items.size()).clear();
    }

    /** Runs the adjust hooks for count (negative: removed) rows/columns at index within the cross band. */
    public void zziInternal(int index, int count, int crossIndex, int crossCount) {
        zzaInternal(index, count, crossIndex, crossCount);
        zzbInternal(index, count, crossIndex, crossCount);
        zzcInternal(index, count, crossIndex, crossCount);
        if (crossIndex == 0 && crossCount >= crossLimit())
            zzaInternal(index, count);
        zzdInternal(index, count, crossIndex, crossCount);
        zzeInternal(index, count, crossIndex, crossCount);
        zzfInternal(index, count, crossIndex, crossCount);
        moveDrawings(index, count, crossIndex, crossCount);
    }

    private int crossLimit() {
        return (parent.getRows() == (Object) this ? parent.getColumns() : parent.getRows()).zzaInternal();
    }

    private void moveDrawings(int index, int count, int crossIndex, int crossCount) {
        for (ExcelPicture picture : parent.getPictures()) {
            ExcelDrawingPosition position = picture.getPosition();
            if (position == null || position.getMode() == PositioningMode.FREE_FLOATING)
                continue;
            zzar<DrawingPositionIndexes> result = zzaInternal(position, crossIndex, crossCount);
            if (!result.zzcInternal())
                continue;
            DrawingPositionIndexes old = result.zzdInternal();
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
            int last = zzaInternal() - 1;
            zzaInternal(position, Math.min(from, last), fromOffset, Math.min(to, last), toOffset);
        }
    }

    /** Read a drawing's indexes on this axis; case zzaInternal when it lies inside the cross band. */
    public abstract zzar<DrawingPositionIndexes> zzaInternal(ExcelDrawingPosition position, int crossIndex, int crossCount);

    public abstract void zzaInternal(ExcelDrawingPosition position, int fromIndex, long fromOffset, int toIndex, long toOffset);

    /** Merged ranges. */
    protected abstract void zzaInternal(int index, int count, int crossIndex, int crossCount);

    /** Defined names. */
    protected abstract void zzbInternal(int index, int count, int crossIndex, int crossCount);

    /** Formulas of every worksheet. */
    protected abstract void zzcInternal(int index, int count, int crossIndex, int crossCount);

    /** Page breaks. */
    protected abstract void zzaInternal(int index, int count);

    /** Tables. */
    protected abstract void zzdInternal(int index, int count, int crossIndex, int crossCount);

    /** Data validations. */
    protected abstract void zzeInternal(int index, int count, int crossIndex, int crossCount);

    /** Conditional formats. */
    protected abstract void zzfInternal(int index, int count, int crossIndex, int crossCount);
}
