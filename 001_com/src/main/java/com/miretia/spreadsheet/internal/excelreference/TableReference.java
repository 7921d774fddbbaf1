/*
 * Wraps a table that ReferenceList.parse found for a name followed by a bracketed part; the text
 * is kept verbatim, while the range is read from the table at each call rather than stored.
 */
package com.miretia.spreadsheet.internal.excelreference;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.tables.Table;

/**
 * Structured (table) reference such as "Table1[Amount]"; its text is kept as written.
 */
public final class TableReference extends ExcelReference {
    private final Table table;
    private final String text;

    TableReference(Table table, String text) {
        this.table = table;
        this.text = text;
    }

    public CellRange getRange() {
        return table.getRange();
    }

    @Override
    public ExcelReferenceType getType() {
        return ExcelReferenceType.TABLE;
    }

    @Override
    public Object getTarget() {
        return table.getRange();
    }

    @Override
    public String toString() {
        // The text as parsed, so ReferenceList.getText gives back the formula as written.
        return text;
    }
}
