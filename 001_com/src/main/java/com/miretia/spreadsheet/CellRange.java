/*
 * Mutable rectangle on one worksheet with zero-based, inclusive row and column bounds. Value,
 * formula, comment and hyperlink are read from the top-left cell, while a style write reaches
 * every cell. The shift methods move the bounds when rows or columns are inserted or deleted, and
 * merging edits the worksheet's merged-range list.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.CellStyleData;
import com.miretia.spreadsheet.internal.RowData;
import com.miretia.spreadsheet.internal.MergedRange;
import com.miretia.spreadsheet.internal.Intervals;
import com.miretia.spreadsheet.internal.ElementData;

import java.util.ArrayList;
import java.util.List;

/**
 * A rectangular range of one worksheet.
 */
public class CellRange extends AbstractRange {
    private final ExcelWorksheet worksheet;
    /**
     * The bounds are not final because the shift methods rewrite them; after a full delete lastRow
     * can end up as firstRow - 1.
     */
    private int firstRow;
    private int firstColumn;
    private int lastRow;
    private int lastColumn;

    public CellRange(ExcelWorksheet worksheet, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this(worksheet, firstRow, firstColumn, lastRow, lastColumn, true);
    }

    /**
     * With validate false the indexes are stored as given; createUnchecked and getSubrangeAbsolute
     * take this path.
     */
    private CellRange(ExcelWorksheet worksheet, int firstRow, int firstColumn, int lastRow, int lastColumn, boolean validate) {
        if (validate) {
            ExcelRowCollection.checkRowIndex(firstRow);
            ExcelRowCollection.checkRowIndex(lastRow);
            ExcelColumnCollection.checkColumnIndex(firstColumn);
            ExcelColumnCollection.checkColumnIndex(lastColumn);
        }
        this.worksheet = worksheet;
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    public static CellRange createUnchecked(ExcelWorksheet worksheet, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        return new CellRange(worksheet, firstRow, firstColumn, lastRow, lastColumn, false);
    }

    public ExcelWorksheet getWorksheet() {
        return worksheet;
    }

    public int getFirstRowIndex() {
        return firstRow;
    }

    public int getFirstColumnIndex() {
        return firstColumn;
    }

    public int getLastRowIndex() {
        return lastRow;
    }

    public int getLastColumnIndex() {
        return lastColumn;
    }

    /**
     * The bounds are inclusive, so rows 2..4 give a height of 3.
     */
    public int getHeight() {
        return lastRow - firstRow + 1;
    }

    public int getWidth() {
        return lastColumn - firstColumn + 1;
    }

    /** Spans all rows. */
    public boolean spansAllRows() {
        // 1048575 is the last row index under the 1048576 limit used by shiftRows; columns
        // likewise end at 16383.
        return firstRow == 0 && lastRow == 1048575;
    }

    /** Spans all columns. */
    public boolean spansAllColumns() {
        return firstColumn == 0 && lastColumn == 16383;
    }

    public String getName() {
        // A single cell gives its own name; otherwise the two corner names are joined by a colon.
        ExcelCell first = worksheet.getRow(firstRow).getCell(firstColumn);
        if (getHeight() == 1 && getWidth() == 1)
            return first.getName();
        return first.getName() + ":" + worksheet.getRow(lastRow).getCell(lastColumn).getName();
    }

    /** Closed intervals [first1, last1] and [first2, last2] overlap. */
    public static boolean intervalsOverlap(int first1, int last1, int first2, int last2) {
        // Example: [2,5] and [5,8] overlap because 2 <= 8 and 5 <= 5, while [2,4] and [5,8] do
        // not.
        return first1 <= last2 && first2 <= last1;
    }

    public boolean overlaps(CellRange range) {
        // Ranges on different worksheet objects never overlap, because the worksheets are compared
        // by reference.
        return worksheet == range.worksheet
                && intervalsOverlap(firstRow, lastRow, range.firstRow, range.lastRow)
                && intervalsOverlap(firstColumn, lastColumn, range.firstColumn, range.lastColumn);
    }

    /** "B3" -> row 2, column 1. */
    public static RowColumn positionToRowColumn(String position) {
        String name = position.replace("$", "");
        // The leading letters form the column name and the rest forms the row; e.g. "$B$3" becomes
        // "B3", i stops at 1, giving column "B" and row "3". Text with no letters or no row part
        // throws.
        int i = 0;
        while (i < name.length() && Character.isLetter(name.charAt(i)))
            i++;
        if (i == 0 || i == name.length())
            throw new IllegalArgumentException("Illegal position argument: " + position + ".");
        return new RowColumn(ExcelRowCollection.rowNameToIndex(name.substring(i)), ExcelColumnCollection.columnNameToIndex(name.substring(0, i)));
    }

    /** Sub-range by A1 text ("A1", "$A$1:$B$2"). */
    public CellRange getSubrange(String name) {
        // Positions are worksheet coordinates, not offsets into this range, and are checked
        // against sheet limits; any text after a second colon is ignored.
        String[] parts = name.split(":");
        RowColumn first = positionToRowColumn(parts[0]);
        RowColumn last = parts.length > 1 ? positionToRowColumn(parts[1]) : first;
        return new CellRange(worksheet, first.getRow(), first.getColumn(), last.getRow(), last.getColumn());
    }

    public CellRange getSubrangeAbsolute(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        return new CellRange(worksheet, firstRow, firstColumn, lastRow, lastColumn, false);
    }

    /** Cell by linear index inside the range, row by row. */
    public ExcelCell get(int index) {
        // Row-major: with width 3 starting at row 1, column 2, index 4 gives row 2, column 3. The
        // index is not checked against the height.
        return worksheet.getRow(firstRow + index / getWidth()).getCell(firstColumn + index % getWidth());
    }

    /** The allocated cells inside the range. */
    public Iterable<ExcelCell> getAllocatedCells() {
        List<ExcelCell> cells = new ArrayList<>();
        // Scans the row data list directly, skipping null rows and null cell slots, and clamps
        // both loops to the list sizes, so any part of the range past the allocated area is not
        // walked.
        List<ElementData> rows = worksheet.getRows().getItems();
        for (int r = firstRow; r <= Math.min(lastRow, rows.size() - 1); r++) {
            RowData row = (RowData) rows.get(r);
            if (row == null)
                continue;
            for (int c = firstColumn; c <= Math.min(lastColumn, row.getCells().size() - 1); c++)
                if (row.getCells().get(c) != null)
                    cells.add(worksheet.getRow(r).getCell(c));
        }
        return cells;
    }

    public boolean isMerged() {
        // Only a merged range with exactly these bounds counts; one that merely overlaps or
        // contains this range does not.
        for (MergedRange range : worksheet.getMergedRanges().getRanges())
            if (range.getFirstRowIndex() == firstRow && range.getFirstColumnIndex() == firstColumn
                    && range.getLastRowIndex() == lastRow && range.getLastColumnIndex() == lastColumn)
                return true;
        return false;
    }

    /** Merges the range (replacing merged ranges it overlaps) or unmerges what it overlaps. */
    public void setMerged(boolean value) {
        // Iterates a copy because matching ranges are removed from the live list during the loop;
        // overlapping merges are removed for both true and false.
        for (MergedRange range : new ArrayList<>((List<MergedRange>) worksheet.getMergedRanges().getRanges()))
            if (range.overlaps(this))
                worksheet.getMergedRanges().remove(range);
        if (value) {
            worksheet.getMergedRanges().add(new MergedRange(worksheet, firstRow, firstColumn, lastRow, lastColumn));
            // The first cell is allocated so that the row's allocated cells lead to the merged range.
            topLeft().allocate();
        }
    }

    /** Row-axis insert (+count) or delete (-count) at rowIndex, when the columns lie in the band. */
    public void shiftRows(int rowIndex, int rowCount, int columnIndex, int columnCount) {
        // Nothing moves unless Intervals.liesInside holds for this range's columns (firstColumn,
        // width) and the given column band.
        if (!Intervals.liesInside(firstColumn, getWidth(), columnIndex, columnCount))
            return;
        firstRow = shiftFirst(firstRow, rowIndex, rowCount);
        // Passes the already-shifted firstRow, so shiftLast can detect a range pushed past the
        // limit; swapping these two lines changes that result.
        lastRow = shiftLast(firstRow, lastRow, rowIndex, rowCount, 1048576);
    }

    /** Column-axis counterpart of shiftRows(int, int, int, int). */
    public void shiftColumns(int columnIndex, int columnCount, int rowIndex, int rowCount) {
        if (!Intervals.liesInside(firstRow, getHeight(), rowIndex, rowCount))
            return;
        firstColumn = shiftFirst(firstColumn, columnIndex, columnCount);
        lastColumn = shiftLast(firstColumn, lastColumn, columnIndex, columnCount, 16384);
    }

    private static int shiftFirst(int first, int index, int count) {
        // A bound before index stays put, an insert adds count, and a delete subtracts but never
        // goes below index; e.g. first 5, index 3: count 2 gives 7, and count -4 gives max(3, 1) =
        // 3.
        return first < index ? first : count >= 0 ? first + count : Math.max(index, first + count);
    }

    // A range pushed past the limit, or wholly removed, ends one before its first index (size 0).
    private static int shiftLast(int first, int last, int index, int count, int limit) {
        if (first >= limit)
            return first - 1;
        // Example: range 4..5 with rows 3..6 deleted (index 3, count -4) gets first 3 and last
        // max(2, 1) = 2, one below first; an insert that pushes first to 1048577 returns 1048576.
        last = last < index ? last : count >= 0 ? last + count : Math.max(index - 1, last + count);
        return Math.min(last, limit - 1);
    }

    private ExcelCell topLeft() {
        return worksheet.getRow(firstRow).getCell(firstColumn);
    }

    @Override
    public CellRange asCellRange() {
        return this;
    }

    /** Style of the first cell; a change is applied to every cell of the range. */
    @Override
    public CellStyle getStyle() {
        // The returned style wraps a copy of the top-left data; each setter on it passes the
        // changed copy to setStyle, which writes it to every cell of the range.
        CellStyleData data = topLeft().getStyle().getData().copy();
        return new CellStyle(data, d -> setStyle(new CellStyle(d, null)));
    }

    @Override
    public void setStyle(CellStyle style) {
        // Visits every row and column index of the rectangle, so the cost grows with its area.
        for (int r = firstRow; r <= lastRow; r++)
            for (int c = firstColumn; c <= lastColumn; c++)
                worksheet.getRow(r).getCell(c).setStyle(style);
    }

    @Override
    public ExcelComment getComment() {
        // Comment, hyperlink, value and formula all come from the top-left cell only.
        return topLeft().getComment();
    }

    @Override
    public SpreadsheetHyperlink getHyperlink() {
        return topLeft().getHyperlink();
    }

    @Override
    public Object getValue() {
        return topLeft().getValue();
    }

    @Override
    public Object getRawValue() {
        return topLeft().getRawValue();
    }

    @Override
    public String getFormula() {
        return topLeft().getFormula();
    }
}
