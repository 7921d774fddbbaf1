package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.excelreference.ReferenceList;

/**
 * A workbook or sheet-local defined name.
 */
public final class DefinedName {
    private final ExcelFile file;
    private final String name;
    private final String refersTo;
    private final int localSheetIndex;
    private ReferenceList references;

    DefinedName(ExcelFile file, String name, String refersTo, int localSheetIndex) {
        this.file = file;
        this.name = name;
        this.refersTo = refersTo;
        this.localSheetIndex = localSheetIndex;
    }

    public String getName() {
        return name;
    }

    /** -1 for a workbook name. */
    public int getLocalSheetIndex() {
        return localSheetIndex;
    }

    /** The parsed references of the name; shifting them changes the name. */
    public ReferenceList getReferences() {
        if (references == null)
            references = ReferenceList.parse(file, refersTo, file.getWorksheet(localSheetIndex));
        return references;
    }
}
