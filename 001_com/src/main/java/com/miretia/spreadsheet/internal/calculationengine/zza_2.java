package com.miretia.spreadsheet.internal.calculationengine;

import com.miretia.spreadsheet.ExcelCell;

/**
 * Context of a formula visit: the cell whose formula is visited. References are bound to their
 * worksheet when the formula is parsed, so they do not depend on it.
 */
public final class zza_2 {
    private ExcelCell cell;

    public zza_2(ExcelCell cell) {
        this.cell = cell;
    }

    public void zzaInternal(ExcelCell cell) {
        this.cell = cell;
    }

    // Called before zzaInternal when the next cell lies on another worksheet.
    public void zzbInternal(ExcelCell cell) {
        this.cell = cell;
    }
}
