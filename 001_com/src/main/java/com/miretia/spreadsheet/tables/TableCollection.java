/*
 * Keeps Table objects in one list in insertion order; add builds each table from its arguments,
 * and get, remove and iteration all work by plain list position.
 */
package com.miretia.spreadsheet.tables;

import com.miretia.spreadsheet.CellRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TableCollection implements Iterable<Table> {
    private final List<Table> tables = new ArrayList<>();

    public TableCollection() {
    }

    /** Adds a table over the range (its first row is the header row). */
    public Table add(String name, CellRange range, boolean hasTotalsRow) {
        // Names and ranges are not checked, so a duplicate name or an overlapping range is stored
        // as well.
        Table table = new Table(name, range, hasTotalsRow);
        tables.add(table);
        return table;
    }

    public Table get(int index) {
        return tables.get(index);
    }

    public int size() {
        return tables.size();
    }

    /**
     * Later tables move down one index, so an index taken before the call may then name a
     * different table.
     */
    public void remove(int index) {
        tables.remove(index);
    }

    @Override
    public Iterator<Table> iterator() {
        return tables.iterator();
    }
}
