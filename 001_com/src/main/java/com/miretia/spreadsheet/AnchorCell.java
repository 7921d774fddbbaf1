/*
 * Mutable drawing anchor corner holding a column, a row and offsets into that cell. Offsets are
 * stored and set as raw EMU longs; the unit overloads convert the stored EMU value on each read
 * through LengthUnitConverter.
 */
package com.miretia.spreadsheet;

/**
 * A drawing corner: a cell and the offsets into it, in EMU.
 */
public final class AnchorCell {

    private ExcelColumn column;
    private ExcelRow row;
    /**
     * Both offsets are in EMU, and the setters take EMU, not the unit used by the converting
     * getters.
     */
    private long columnOffset;
    private long rowOffset;

    public AnchorCell(ExcelColumn column, ExcelRow row, long columnOffset, long rowOffset) {
        this.column = column;
        this.row = row;
        this.columnOffset = columnOffset;
        this.rowOffset = rowOffset;
    }

    public ExcelColumn getColumn() {
        return column;
    }

    public void setColumn(ExcelColumn column) {
        this.column = column;
    }

    public ExcelRow getRow() {
        return row;
    }

    public void setRow(ExcelRow row) {
        this.row = row;
    }

    public long getColumnOffset() {
        return columnOffset;
    }

    public void setColumnOffset(long columnOffset) {
        this.columnOffset = columnOffset;
    }

    public long getRowOffset() {
        return rowOffset;
    }

    public void setRowOffset(long rowOffset) {
        this.rowOffset = rowOffset;
    }

    /**
     * Reads the EMU offset in another unit; no setter takes a unit, so a value in another unit
     * must be converted to EMU before it is set.
     */
    public double getColumnOffset(LengthUnit unit) {
        return LengthUnitConverter.convert(columnOffset, LengthUnit.EMU, unit);
    }

    public double getRowOffset(LengthUnit unit) {
        return LengthUnitConverter.convert(rowOffset, LengthUnit.EMU, unit);
    }
}
