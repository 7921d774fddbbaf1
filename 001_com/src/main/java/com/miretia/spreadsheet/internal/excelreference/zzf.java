package com.miretia.spreadsheet.internal.excelreference;

/**
 * A reference inside a formula or a reference list; toString() gives its formula text.
 */
public abstract class zzf {

    public abstract ExcelReferenceType zzaInternal();

    public abstract Object zzbInternal();
}
