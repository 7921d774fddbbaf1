package com.miretia.spreadsheet.internal.excelreference;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.tables.Table;

/**
 * Structured (table) reference such as "Table1[Amount]"; its text is kept as written.
 */
public final class zzj extends zzf {
    private final Table table;
    private final String text;

    zzj(Table table, String text) {
        this.table = table;
        this.text = text;
    }

    public CellRange zzeInternal() {
        return table.getRange();
    }

    @Override
    public ExcelReferenceType zzaInternal() {
        return ExcelReferenceType.TABLE;
    }

    @Override
    public Object zzbInternal() {
        return table.getRange();
    }

    @Override
    public String toString() {
        return text;
    }
}
