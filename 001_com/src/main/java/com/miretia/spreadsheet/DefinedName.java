package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.excelreference.zzh;

/**
 * A workbook or sheet-local defined name.
 */
public final class DefinedName {
    private final ExcelFile file;
    private final String name;
    private final String refersTo;
    private final int localSheetIndex;
    private zzh references;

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
    public zzh zzaInternal() {
        if (references == null)
            references = zzh.zzaInternal(file, refersTo, file.getWorksheet(localSheetIndex));
        return references;
    }
}
