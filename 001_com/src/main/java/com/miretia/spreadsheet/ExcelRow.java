package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.zzac;
import com.miretia.spreadsheet.internal.zzt;

public final class ExcelRow extends ExcelColumnRowBase {

    private ExcelRow(ExcelWorksheet worksheet, int index) {
        super(worksheet, index);
    }

    public static ExcelRow zzaInternal(ExcelWorksheet worksheet, int index) {
        return new ExcelRow(worksheet, index);
    }

    @Override
    ExcelRowColumnCollectionBaseGeneric<?> collection() {
        return zzlInternal().getRows();
    }

    @Override
    zzt newElement() {
        return new zzac();
    }

    zzac zzdInternal() {
        return (zzac) zzcInternal();
    }

    zzac zzeInternal() {
        return (zzac) allocate();
    }

    public CellRange getCells() {
        return new CellRange(zzlInternal(), getIndex(), 0, getIndex(), 16383);
    }

    /** Cell view at the column index; nothing is allocated until the cell is written. */
    public ExcelCell getCell(int columnIndex) {
        ExcelColumnCollection.zzbInternal(columnIndex);
        return new ExcelCell(this, columnIndex);
    }

    public ExcelCellCollection getAllocatedCells() {
        return new ExcelCellCollection(this);
    }

    /** Height in twips. */
    public int getHeight() {
        zzac row = zzdInternal();
        return row != null && row.height >= 0 ? row.height : zzlInternal().getDefaultRowHeight();
    }

    public void setHeight(int twips) {
        zzeInternal().height = twips;
    }

    public double getHeight(LengthUnit unit) {
        return LengthUnitConverter.convert(getHeight(), LengthUnit.TWIP, unit);
    }

    /** True when the height is the default. */
    public boolean zzbInternal() {
        zzac row = zzdInternal();
        return row == null || row.height < 0;
    }
}
