package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.ExcelWorksheet;

/**
 * Column data: width, style and flags.
 */
public final class zzs extends zzt {
    /** Width in 1/256 of the zero-character width; negative = default. */
    private int width = -1;

    public zzs() {
    }

    public zzs(ExcelWorksheet target, zzs source) {
        super(source);
        width = source.width;
    }

    public boolean zzaInternal() {
        return width < 0;
    }

    public int zzaInternal(ExcelWorksheet worksheet) {
        return width < 0 ? (int) worksheet.getDefaultColumnWidth() : width;
    }

    public void zzaInternal(int width) {
        this.width = width;
    }
}
