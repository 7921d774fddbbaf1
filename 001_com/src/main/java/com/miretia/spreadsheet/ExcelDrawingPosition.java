/*
 * Stores a drawing's anchor as from and to cells with EMU offsets, plus a positioning mode. Sizes
 * in points are converted to EMU and walked across column widths or row heights by place, and
 * measured back by span. One-cell and absolute anchors are built as two-cell anchors whose to
 * corner is derived from the requested size. The to corner is mutable, so setting width or height
 * moves only that corner.
 */
package com.miretia.spreadsheet;

import java.util.function.IntToDoubleFunction;

/**
 * Where a drawing lies: its from and to corners and how it follows the cells. Sizes are in points.
 */
public final class ExcelDrawingPosition {

    /**
     * One point is 12700 English Metric Units.
     */
    private static final double EMU_PER_POINT = 12700;

    private final ExcelWorksheet worksheet;
    private final AnchorCell from;
    private final AnchorCell to;
    private PositioningMode mode;

    private ExcelDrawingPosition(ExcelWorksheet worksheet, AnchorCell from, AnchorCell to, PositioningMode mode) {
        this.worksheet = worksheet;
        this.from = from;
        this.to = to;
        this.mode = mode;
    }

    /** Two-cell anchor; a missing corner is A1. */
    public static ExcelDrawingPosition twoCellAnchor(ExcelWorksheet worksheet, AnchorCell from, AnchorCell to) {
        // Each missing corner becomes its own new anchor at column 0, row 0 with zero offsets, so
        // from and to never share an object.
        return new ExcelDrawingPosition(worksheet, from != null ? from : cell(worksheet, 0, 0, 0, 0),
                to != null ? to : cell(worksheet, 0, 0, 0, 0), PositioningMode.MOVE_AND_SIZE);
    }

    /** One-cell anchor of the given size. */
    public static ExcelDrawingPosition oneCellAnchor(ExcelWorksheet worksheet, AnchorCell from, double width, double height) {
        // The to corner starts at column 0, row 0 and is then overwritten by setWidth and
        // setHeight from the from corner.
        ExcelDrawingPosition position = twoCellAnchor(worksheet, from, null);
        position.setMode(PositioningMode.MOVE);
        position.setWidth(width);
        position.setHeight(height);
        return position;
    }

    /** Absolute anchor: top-left corner and size. */
    public static ExcelDrawingPosition absoluteAnchor(ExcelWorksheet worksheet, double top, double left, double width, double height) {
        // Walks from column 0 to find the cell holding the left edge. With 48-point columns
        // (609600 EMU), left 100 pt is 1270000 EMU, minus two columns leaves 50800, giving column
        // 2 with an offset of 4 pt.
        long[] column = place(0, 0, left * EMU_PER_POINT, columns(worksheet), worksheet.getColumns().getLimit());
        long[] row = place(0, 0, top * EMU_PER_POINT, rows(worksheet), worksheet.getRows().getLimit());
        ExcelDrawingPosition position = twoCellAnchor(worksheet,
                cell(worksheet, (int) column[0], column[1], (int) row[0], row[1]), null);
        // The mode is set after the anchors are placed, and the to corner is then sized from that
        // from corner.
        position.setMode(PositioningMode.FREE_FLOATING);
        position.setWidth(width);
        position.setHeight(height);
        return position;
    }

    public AnchorCell getFrom() {
        return from;
    }

    public AnchorCell getTo() {
        return to;
    }

    public PositioningMode getMode() {
        return mode;
    }

    public void setMode(PositioningMode mode) {
        this.mode = mode;
    }

    public double getWidth() {
        // Adds the widths of the columns from the from index up to, but not including, the to
        // index, then the offset difference, and converts the total to points.
        return span(from.getColumn().getIndex(), from.getColumnOffset(), to.getColumn().getIndex(),
                to.getColumnOffset(), columns(worksheet));
    }

    public double getHeight() {
        return span(from.getRow().getIndex(), from.getRowOffset(), to.getRow().getIndex(), to.getRowOffset(),
                rows(worksheet));
    }

    /** Moves the to corner so that the drawing is this wide. */
    public void setWidth(double width) {
        // Starts the walk at the from corner, so only the to corner's column and offset change.
        long[] p = place(from.getColumn().getIndex(), from.getColumnOffset(), width * EMU_PER_POINT,
                columns(worksheet), worksheet.getColumns().getLimit());
        to.setColumn(worksheet.getColumns().get((int) p[0]));
        to.setColumnOffset(p[1]);
    }

    /** Moves the to corner so that the drawing is this high. */
    public void setHeight(double height) {
        long[] p = place(from.getRow().getIndex(), from.getRowOffset(), height * EMU_PER_POINT,
                rows(worksheet), worksheet.getRows().getLimit());
        to.setRow(worksheet.getRows().get((int) p[0]));
        to.setRowOffset(p[1]);
    }

    private static AnchorCell cell(ExcelWorksheet worksheet, int column, long columnOffset, int row, long rowOffset) {
        return new AnchorCell(worksheet.getColumns().get(column), worksheet.getRows().get(row), columnOffset, rowOffset);
    }

    private static IntToDoubleFunction columns(ExcelWorksheet worksheet) {
        return i -> worksheet.getColumns().get(i).getWidth(LengthUnit.EMU);
    }

    private static IntToDoubleFunction rows(ExcelWorksheet worksheet) {
        return i -> worksheet.getRows().get(i).getHeight(LengthUnit.EMU);
    }

    private static double span(int fromIndex, long fromOffset, int toIndex, long toOffset, IntToDoubleFunction size) {
        // The offset difference is taken first, so a to offset smaller than the from offset
        // subtracts from the summed sizes.
        double emu = toOffset - fromOffset;
        for (int i = fromIndex; i < toIndex; i++) {
            emu += size.applyAsDouble(i);
        }
        return emu / EMU_PER_POINT;
    }

    /** Index and offset (EMU) that lie the given length (EMU) after fromIndex/fromOffset. */
    private static long[] place(int fromIndex, long fromOffset, double length, IntToDoubleFunction size, int limit) {
        // Adding the from offset measures from the start of the from column or row, so the walk
        // can subtract whole sizes.
        double rest = fromOffset + length;
        int i = fromIndex;
        // The walk stops at limit - 1, so the index never passes the last column or row and any
        // leftover length stays in the offset, which can then exceed that cell's size. A remainder
        // equal to a size moves on to the next cell with an offset of 0.
        for (double s = size.applyAsDouble(i); i < limit - 1 && rest >= s; s = size.applyAsDouble(i)) {
            rest -= s;
            i++;
        }
        // The offset is rounded to the nearest whole EMU.
        return new long[] { i, Math.round(rest) };
    }
}
