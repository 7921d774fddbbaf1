/*
 * Iterates the non-null slots of a row collection's item list in index order; next throws
 * ConcurrentModificationException once the version differs from the one captured at construction.
 */
package com.miretia.spreadsheet;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the allocated rows of a collection.
 */
final class AllocatedRowIterator implements Iterator<ExcelRow> {
    private final ExcelRowCollection rows;
    private final int version;
    private int next;

    AllocatedRowIterator(ExcelRowCollection rows) {
        this.rows = rows;
        version = rows.getVersion();
        next = seek(0);
    }

    /**
     * Skips null slots; e.g. with rows at 0 and 2, seek(1) returns 2 and seek(3) returns size.
     */
    private int seek(int index) {
        while (index < rows.size() && rows.getItems().get(index) == null)
            index++;
        return index;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public ExcelRow next() {
        if (version != rows.getVersion())
            throw new ConcurrentModificationException();
        if (!hasNext())
            throw new NoSuchElementException();
        ExcelRow row = rows.get(next);
        next = seek(next + 1);
        return row;
    }
}
