package com.miretia.spreadsheet.internal.excelreference;

/**
 * A reference inside a formula or a reference list; toString() gives its formula text.
 */
public abstract class ExcelReference {

    public abstract ExcelReferenceType getType();

    public abstract Object getTarget();
}
