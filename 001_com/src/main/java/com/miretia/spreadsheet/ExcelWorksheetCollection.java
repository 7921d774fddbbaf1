/*
 * Keeps a file's sheets in the order they were added and tracks which one is active. The
 * package-private add creates each sheet bound to this collection's file and does not check names
 * for duplicates.
 */
package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExcelWorksheetCollection implements Iterable<ExcelWorksheet> {
    private final ExcelFile parent;
    private final List<ExcelWorksheet> worksheets = new ArrayList<>();
    private ExcelWorksheet active;

    ExcelWorksheetCollection(ExcelFile parent) {
        this.parent = parent;
    }

    ExcelWorksheet add(String name) {
        ExcelWorksheet worksheet = new ExcelWorksheet(parent, name);
        worksheets.add(worksheet);
        return worksheet;
    }

    public ExcelWorksheet get(int index) {
        return worksheets.get(index);
    }

    public int size() {
        return worksheets.size();
    }

    int indexOf(ExcelWorksheet worksheet) {
        return worksheets.indexOf(worksheet);
    }

    /** The active worksheet (the first one when none was set). */
    public ExcelWorksheet getActiveWorksheet() {
        // Falls back to the first sheet while no active sheet has been set, and returns null for
        // an empty collection; a sheet set as active is returned even if it is not in the list.
        return active != null ? active : worksheets.isEmpty() ? null : worksheets.get(0);
    }

    public void setActiveWorksheet(ExcelWorksheet worksheet) {
        active = worksheet;
    }

    @Override
    public Iterator<ExcelWorksheet> iterator() {
        return worksheets.iterator();
    }
}
