/*
 * Iterates the non-null slots of a column collection's item list in index order, and fails fast if
 * the collection's version changes after the iterator is created.
 */
package com.miretia.spreadsheet;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the allocated columns of a collection.
 */
final class AllocatedColumnIterator implements Iterator<ExcelColumn> {
    private final ExcelColumnCollection columns;
    private final int version;
    private int next;

    AllocatedColumnIterator(ExcelColumnCollection columns) {
        this.columns = columns;
        version = columns.getVersion();
        next = seek(0);
    }

    /**
     * Returns the first index at or after index whose slot is non-null, or size when there is
     * none; e.g. slots [c0, null, null, c3] give 0, then 3, then 4.
     */
    private int seek(int index) {
        while (index < columns.size() && columns.getItems().get(index) == null)
            index++;
        return index;
    }

    @Override
    public boolean hasNext() {
        return next < columns.size();
    }

    @Override
    public ExcelColumn next() {
        if (version != columns.getVersion())
            throw new ConcurrentModificationException();
        if (!hasNext())
            throw new NoSuchElementException();
        ExcelColumn column = columns.get(next);
        next = seek(next + 1);
        return column;
    }
}
