package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.zzs;
import com.miretia.spreadsheet.internal.zzt;

public final class ExcelColumn extends ExcelColumnRowBase {

    private ExcelColumn(ExcelWorksheet worksheet, int index) {
        super(worksheet, index);
    }

    public static ExcelColumn zzaInternal(ExcelWorksheet worksheet, int index) {
        return new ExcelColumn(worksheet, index);
    }

    @Override
    ExcelRowColumnCollectionBaseGeneric<?> collection() {
        return zzlInternal().getColumns();
    }

    @Override
    zzt newElement() {
        return new zzs();
    }

    /** Width in 1/256 of the zero-character width. */
    public int getWidth() {
        zzs column = (zzs) zzcInternal();
        return column != null ? column.zzaInternal(zzlInternal()) : (int) zzlInternal().getDefaultColumnWidth();
    }

    public void setWidth(int width) {
        ((zzs) allocate()).zzaInternal(width);
    }

    public double getWidth(LengthUnit unit) {
        return LengthUnitConverter.convert(getWidth(), LengthUnit.ZERO_CHARACTER_WIDTH_256_TH_PART, unit);
    }

    /** True when the width is the default. */
    public boolean zzbInternal() {
        zzs column = (zzs) zzcInternal();
        return column == null || column.zzaInternal();
    }
}
