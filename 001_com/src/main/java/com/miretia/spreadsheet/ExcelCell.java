/*
 * Exposes one worksheet cell as a light view that finds its data by row and column index on every
 * call. Reads never create storage. Writes go through allocate, which makes the row element
 * through the owning row view and pads the row's cell list with null slots up to this column.
 * Style, comment, hyperlink, value and formula all live on the same CellData, so once a cell is
 * allocated every later read sees the other writes.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.CellStyleData;
import com.miretia.spreadsheet.internal.ParsedFormula;
import com.miretia.spreadsheet.internal.RowData;
import com.miretia.spreadsheet.internal.MergedRange;
import com.miretia.spreadsheet.internal.zzc.FormattedText;
import com.miretia.spreadsheet.internal.CellData;
import com.miretia.spreadsheet.internal.ElementData;

import java.util.List;

/**
 * View of one cell; its data is allocated when the cell is written.
 */
public final class ExcelCell extends AbstractRange {
    private final ExcelWorksheet worksheet;
    private final int row;
    private final int column;
    // The row view that made this cell; writes allocate the row through it, so it keeps the row's element.
    private final ExcelRow rowView;

    /**
     * Worksheet and row index are copied from the row view, so the cell always agrees with the row
     * that created it.
     */
    ExcelCell(ExcelRow rowView, int column) {
        this.worksheet = rowView.getWorksheet();
        this.row = rowView.getIndex();
        this.column = column;
        this.rowView = rowView;
    }

    /** The cell data, or null when not allocated. */
    public CellData getElement() {
        // Rows past the end of the list, null row slots and columns past the row's cell list all
        // count as unallocated and yield null.
        List<ElementData> rows = worksheet.getRows().getItems();
        RowData data = row < rows.size() ? (RowData) rows.get(row) : null;
        if (data == null || column >= data.getCells().size())
            return null;
        return (CellData) data.getCells().get(column);
    }

    /**
     * Returns the existing cell data, or creates it.
     */
    CellData allocate() {
        CellData cell = getElement();
        if (cell == null) {
            // The row element is allocated first, so a cell can never be stored under a missing
            // row.
            List<ElementData> cells = getRow().allocateRowElement().getCells();
            // Pads with nulls up to this column: a row holding 2 cells, written at column 4, gets
            // nulls at 2, 3 and 4, and slot 4 is then replaced.
            while (cells.size() <= column)
                cells.add(null);
            cells.set(column, cell = new CellData());
        }
        return cell;
    }

    ExcelWorksheet getWorksheet() {
        return worksheet;
    }

    public ExcelRow getRow() {
        return rowView;
    }

    public ExcelColumn getColumn() {
        return ExcelColumn.create(worksheet, column);
    }

    public String getName() {
        return ExcelColumnCollection.columnIndexToName(column) + ExcelRowCollection.rowIndexToName(row);
    }

    @Override
    public CellRange asCellRange() {
        return new CellRange(worksheet, row, column, row, column);
    }

    /** The merged range containing this cell, or null. */
    public CellRange getMergedRange() {
        // Linear scan with inclusive bounds on all four edges; the first range found is returned.
        for (MergedRange range : worksheet.getMergedRanges().getRanges())
            if (row >= range.getFirstRowIndex() && row <= range.getLastRowIndex()
                    && column >= range.getFirstColumnIndex() && column <= range.getLastColumnIndex())
                return range;
        return null;
    }

    @Override
    public CellStyle getStyle() {
        CellData cell = getElement();
        // An unallocated cell gets a fresh, unattached style data, and allocation is left to the
        // callback, so reading a style creates nothing.
        CellStyleData data = cell != null ? cell.getStyleData() : new CellStyleData();
        return new CellStyle(data, d -> allocate().setStyleData(d));
    }

    @Override
    public void setStyle(CellStyle style) {
        // Stores a copy, so later edits to the passed style do not reach this cell.
        allocate().setStyleData(style.getData().copy());
    }

    @Override
    public ExcelComment getComment() {
        // Unlike the other getters, this allocates the cell and an empty comment even on a read;
        // the comment reports exists() as false until it has text.
        CellData cell = allocate();
        if (cell.comment == null)
            cell.comment = new ExcelComment();
        return cell.comment;
    }

    @Override
    public SpreadsheetHyperlink getHyperlink() {
        // Also allocates on read, so asking for the hyperlink creates the cell and an empty
        // hyperlink object.
        CellData cell = allocate();
        if (cell.hyperlink == null)
            cell.hyperlink = new SpreadsheetHyperlink();
        return cell.hyperlink;
    }

    @Override
    public Object getValue() {
        Object value = getRawValue();
        // Formatted text is flattened to the plain text of its runs, while getRawValue returns the
        // formatted object itself.
        return value instanceof FormattedText ? ((FormattedText) value).getRuns().getText() : value;
    }

    @Override
    public Object getRawValue() {
        CellData cell = getElement();
        return cell != null ? cell.value : null;
    }

    /** Sets the value; a rich text value (internal.zzc.RichTextValue) is kept as is. */
    public void setValue(Object value) {
        // Setting null on an unallocated cell does nothing, which avoids creating an empty cell.
        // On an allocated cell it clears the value but keeps the cell.
        if (value != null || getElement() != null)
            allocate().value = value;
    }

    /** The parsed formula, or null. */
    public ParsedFormula getParsedFormula() {
        CellData cell = getElement();
        return cell != null ? cell.formula : null;
    }

    @Override
    public String getFormula() {
        ParsedFormula formula = getParsedFormula();
        return formula != null ? formula.getText() : null;
    }

    /** Sets the formula text ("=..."); null removes it. */
    public void setFormula(String formula) {
        // Same rule as setValue. Each non-null formula is parsed again against this worksheet.
        if (formula != null || getElement() != null)
            allocate().formula = formula != null ? new ParsedFormula(worksheet, formula) : null;
    }
}
