/*
 * Represents one worksheet row as a lightweight view over a sparse row element. Reading never
 * allocates, while setHeight allocates the RowData through the base class. A negative stored
 * height means that the worksheet default applies, so getHeight falls back to getDefaultRowHeight,
 * and isDefaultHeight is true both for a row with no element and for one whose height is negative.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.RowData;
import com.miretia.spreadsheet.internal.ElementData;

public final class ExcelRow extends ExcelColumnRowBase {

    private ExcelRow(ExcelWorksheet worksheet, int index) {
        super(worksheet, index);
    }

    public static ExcelRow create(ExcelWorksheet worksheet, int index) {
        return new ExcelRow(worksheet, index);
    }

    @Override
    ExcelRowColumnCollectionBaseGeneric<?> collection() {
        return getWorksheet().getRows();
    }

    @Override
    ElementData newElement() {
        return new RowData();
    }

    RowData getRowElement() {
        return (RowData) getElement();
    }

    RowData allocateRowElement() {
        return (RowData) allocate();
    }

    public CellRange getCells() {
        // Spans this row from column 0 to 16383, the last column index of the grid.
        return new CellRange(getWorksheet(), getIndex(), 0, getIndex(), 16383);
    }

    /** Cell view at the column index; nothing is allocated until the cell is written. */
    public ExcelCell getCell(int columnIndex) {
        ExcelColumnCollection.checkColumnIndex(columnIndex);
        return new ExcelCell(this, columnIndex);
    }

    public ExcelCellCollection getAllocatedCells() {
        return new ExcelCellCollection(this);
    }

    /** Height in twips. */
    public int getHeight() {
        RowData row = getRowElement();
        return row != null && row.height >= 0 ? row.height : getWorksheet().getDefaultRowHeight();
    }

    public void setHeight(int twips) {
        // A negative value makes the row report the worksheet default again, although its element
        // stays allocated.
        allocateRowElement().height = twips;
    }

    public double getHeight(LengthUnit unit) {
        return LengthUnitConverter.convert(getHeight(), LengthUnit.TWIP, unit);
    }

    /** True when the height is the default. */
    public boolean isDefaultHeight() {
        RowData row = getRowElement();
        return row == null || row.height < 0;
    }
}
