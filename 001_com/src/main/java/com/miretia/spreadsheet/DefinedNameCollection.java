/*
 * Holds a workbook's defined names in the order they were added and creates each one bound to the
 * owning file, so the name can later parse its formula text against that file's worksheets.
 */
package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DefinedNameCollection implements Iterable<DefinedName> {
    private final ExcelFile file;
    private final List<DefinedName> names = new ArrayList<>();

    DefinedNameCollection(ExcelFile file) {
        this.file = file;
    }

    /** Adds a name referring to the formula text, local to the sheet index (-1: global). */
    public DefinedName addDefinedName(String name, String refersTo, int localSheetIndex) {
        // No check is made for an existing name, so adding the same name twice appends a second,
        // separate entry.
        DefinedName definedName = new DefinedName(file, name, refersTo, localSheetIndex);
        names.add(definedName);
        return definedName;
    }

    @Override
    public Iterator<DefinedName> iterator() {
        return names.iterator();
    }
}
