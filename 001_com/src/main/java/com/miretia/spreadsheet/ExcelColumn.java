/*
 * Column view over the worksheet's column elements. Width is read from the element or, for an
 * unallocated column, from the worksheet default, and setting a width allocates the element
 * through the shared row/column base.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.ColumnData;
import com.miretia.spreadsheet.internal.ElementData;

public final class ExcelColumn extends ExcelColumnRowBase {

    private ExcelColumn(ExcelWorksheet worksheet, int index) {
        super(worksheet, index);
    }

    public static ExcelColumn create(ExcelWorksheet worksheet, int index) {
        return new ExcelColumn(worksheet, index);
    }

    @Override
    ExcelRowColumnCollectionBaseGeneric<?> collection() {
        return getWorksheet().getColumns();
    }

    @Override
    ElementData newElement() {
        return new ColumnData();
    }

    /** Width in 1/256 of the zero-character width. */
    public int getWidth() {
        ColumnData column = (ColumnData) getElement();
        // An unallocated column falls back to the worksheet default width, cast to int and so
        // truncated toward zero.
        return column != null ? column.getWidth(getWorksheet()) : (int) getWorksheet().getDefaultColumnWidth();
    }

    public void setWidth(int width) {
        ((ColumnData) allocate()).setWidth(width);
    }

    public double getWidth(LengthUnit unit) {
        // Converts from the stored 1/256 zero-character-width units into the requested unit.
        return LengthUnitConverter.convert(getWidth(), LengthUnit.ZERO_CHARACTER_WIDTH_256_TH_PART, unit);
    }

    /** True when the width is the default. */
    public boolean isDefaultWidth() {
        ColumnData column = (ColumnData) getElement();
        // An unallocated column always counts as default width.
        return column == null || column.isDefaultWidth();
    }
}
