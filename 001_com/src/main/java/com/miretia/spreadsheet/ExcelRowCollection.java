package com.miretia.spreadsheet;

import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.core.TaggedValue;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRule;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRuleCollection;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import com.miretia.spreadsheet.internal.calculationengine.FormulaContext;
import com.miretia.spreadsheet.internal.excelreference.ExcelReferenceType;
import com.miretia.spreadsheet.internal.excelreference.RangeReference;
import com.miretia.spreadsheet.internal.excelreference.ExcelReference;
import com.miretia.spreadsheet.internal.excelreference.ReferenceList;
import com.miretia.spreadsheet.internal.excelreference.TableReference;
import com.miretia.spreadsheet.internal.RowData;
import com.miretia.spreadsheet.internal.MergedRange;
import com.miretia.spreadsheet.internal.MergedRanges;
import com.miretia.spreadsheet.internal.Intervals;
import com.miretia.spreadsheet.internal.CellData;
import com.miretia.spreadsheet.internal.ElementData;
import com.miretia.spreadsheet.tables.Table;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a worksheet collection of rows.
 */
public final class ExcelRowCollection extends ExcelRowColumnCollectionBaseGeneric<ExcelRow> {

    ExcelRowCollection(ExcelWorksheet owner) {
        super(owner);
    }

    ExcelRowCollection(ExcelWorksheet owner, ExcelRowCollection rows) {
        super(owner);

        setStoredValue(rows.getStoredValue());
        for (ElementData row : rows.getItems()) {
            // Null entries are kept as null so the copied list keeps the same row positions.
            getItems().add(row != null ? new RowData(getWorksheet(), rows.getWorksheet(), (RowData) row) : null);
        }
    }

    @Override
    public int getLimit() {
        // This is the row count limit. checkRowIndex(int) repeats the same value as its maximum
        // index, so change both together.
        return 1048576; // 2^20;
    }

    @Override
    protected int nameToIndex(String name) {
        return rowNameToIndex(name);
    }

    /**
     * Gets row at specified zero-based index.
     */
    @Override
    public ExcelRow get(final int rowIndex) {
        checkRowIndex(rowIndex);

        // Any index up to the row limit is accepted, not only allocated rows.
        return ExcelRow.create(getWorksheet(), rowIndex);
    }

    /**
     * Gets the row iterator.
     */
    @Override
    protected Iterable<ExcelRow> iterable() {
        return () -> new AllocatedRowIterator(this);
    }


    /**
     * Removes one row at specified row index.
     *
     * @param rowIndex Row index.
     */
    public void remove(int rowIndex) {
        remove(rowIndex, 1);
    }

    /**
     * Removes specified number of rows, starting at specified row index.
     *
     * @param rowIndex Row index.
     * @param rowCount Number of rows to remove.
     */
    public void remove(int rowIndex, int rowCount) {
        if (rowIndex < 0)
            throw new IndexOutOfBoundsException("Illegal rowIndex argument: " + rowIndex + ". Must be greater or equal to 0.");
        if (rowCount < 0)
            throw new IndexOutOfBoundsException("Illegal rowCount argument: " + rowCount + ". Must be greater or equal to 0.");

        // This runs before any cell is cleared or row removed. An invalid removal throws while the
        // sheet is still untouched, and the table ranges are read before they shift. With rowCount
        // 0 the last index is rowIndex - 1.
        Iterable<Table> tablesWithTotalsRow = getTablesAffectedByRemoval(rowIndex, rowIndex + rowCount - 1);

        // Clear allocated cells of the removed rows.
        for (int i = 0; i < rowCount; i++) {
            int rowIndex2 = rowIndex + i;
            // Rows at or past size() have nothing allocated, so they are skipped.
            if (rowIndex2 < size())
                get(rowIndex2).getAllocatedCells().clear();
        }

        // Remove rows.
        removeAndAdjust(rowIndex, rowCount);

        // Adjust tables whose totals row was removed.
        for (Table table : tablesWithTotalsRow)
            table.setTotalsRow(false, true);
    }

    /**
     * Inserts one empty row at specified index, shifting other rows below.
     *
     * @param rowIndex New row index.
     * @see #insertCopy(int, int, ExcelRow)
     */
    public void insertEmpty(int rowIndex) {
        insertEmpty(rowIndex, 1);
    }

    /**
     * Inserts specified number of empty rows at specified index, shifting other rows below.
     *
     * @param rowIndex First new row index.
     * @param rowCount Number of new rows.
     * @see #insertCopy(int, int, ExcelRow)
     */
    public void insertEmpty(int rowIndex, int rowCount) {
        if (rowIndex < 0)
            throw new IndexOutOfBoundsException("Illegal rowIndex argument: " + rowIndex + ". Must be greater or equal to 0.");
        if (rowCount < 0)
            throw new IndexOutOfBoundsException("Illegal rowCount argument: " + rowCount + ". Must be greater or equal to 0.");

        insert(rowIndex, rowCount, null);
    }

    /**
     * Inserts one row at specified index as a copy of <paramref name="rowToCopy"/>, shifting other rows below.
     *
     * @param rowIndex  New row index.
     * @param rowToCopy <see cref="ExcelRow"/> to use as a value for inserted row. If <c>null</c> empty row is inserted.
     * @see #insertEmpty(int)
     */
    public void insertCopy(int rowIndex, ExcelRow rowToCopy) {
        insertCopy(rowIndex, 1, rowToCopy);
    }

    /**
     * Inserts specified number of rows at specified index as a copy of <paramref name="rowToCopy"/>, shifting other rows below.
     *
     * @param rowIndex  First new row index.
     * @param rowCount  Number of new rows.
     * @param rowToCopy <see cref="ExcelRow"/> to use as a value for inserted rows. If <c>null</c> empty rows are inserted.
     * @see #insertEmpty(int, int)
     */
    public void insertCopy(int rowIndex, int rowCount, ExcelRow rowToCopy) {
        if (rowIndex < 0)
            throw new IndexOutOfBoundsException("Illegal rowIndex argument: " + rowIndex + ". Must be greater or equal to 0.");
        if (rowCount < 0)
            throw new IndexOutOfBoundsException("Illegal rowCount argument: " + rowCount + ". Must be greater or equal to 0.");

        insert(rowIndex, rowCount, rowToCopy);
    }


    /**
     * The index is validated against the row limit before the base handling.
     */
    @Override
    protected void padTo(int index) {
        checkRowIndex(index);

        super.padTo(index);
    }

    @Override
    protected void shiftMergedRanges(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        MergedRanges mergedRanges = getWorksheet().getMergedRanges();
        MergedRanges mergedRanges2 = new MergedRanges();

        for (MergedRange mergedRange : mergedRanges.getRanges()) {
            mergedRange.shiftRows(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);

            // Ranges whose height drops below 1 after the offset are not carried into the new
            // collection.
            if (mergedRange.getHeight() >= 1)
                mergedRanges2.add(mergedRange);
        }

        // The adjusted ranges are stored as a new collection instead of being edited during the
        // loop.
        getWorksheet().setMergedRanges(mergedRanges2);
    }

    @Override
    protected void shiftDefinedNames(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        for (DefinedName definedName : getWorksheet().getParent().getDefinedNames()) {
            ReferenceList excelReference = definedName.getReferences();

            for (int j = 0; j < excelReference.size(); j++) {
                ExcelReference referenceElem = excelReference.get(j);

                switch (referenceElem.getType()) {
                    case ABSTRACT_RANGE:
                        RangeReference rangeRef = (RangeReference) referenceElem;
                        // Only references to this sheet whose columns pass isWithinColumns are
                        // offset.
                        if (rangeRef.getWorksheet() == getWorksheet()
                                && isWithinColumns(rangeRef, offsetColumn, offsetColumnCount)) {
                            rangeRef.offsetRows(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void shiftFormulas(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        FormulaContext ctx = null;
        // Each expression object is visited once, even when several cells return the same one, so
        // its references are not shifted twice.
        Map<com.miretia.spreadsheet.internal.ParsedFormula, Void> isCalculated = new HashMap<>();

        // Formula cells of every worksheet from getReferringWorksheets are scanned. Only references whose
        // sheet is this one are changed.
        for (ExcelWorksheet worksheet : getWorksheet().getReferringWorksheets()) {
            for (ExcelCell cell : worksheet.getCells().getAllocatedCells()) {
                com.miretia.spreadsheet.internal.ParsedFormula expr = cell.getParsedFormula();

                if (expr != null && !isCalculated.containsKey(expr)) {
                    // The context is created lazily from the first formula cell, then re-pointed
                    // to each later cell.
                    if (ctx == null)
                        ctx = new FormulaContext(cell);
                    else {
                        ctx.changeWorksheet(cell);
                        ctx.setCell(cell);
                    }

                    expr.visit(ctx, expr2 -> {
                        if (expr2.getType() == ExpressionType.REFERENCE) {
                            com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression ex = (com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression) expr2;
                            ExcelReference referenceElem = ex.getReference();

                            switch (referenceElem.getType()) {
                                case ABSTRACT_RANGE:
                                    RangeReference rangeRef2 = (RangeReference) referenceElem;
                                    if (rangeRef2.getWorksheet() == getWorksheet()) {
                                        return rangeRef2.offsetRows(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
                                    }
                                    break;
                                case TABLE:
                                    TableReference tableRef2 = (TableReference) referenceElem;
                                    if (tableRef2.getRange().getWorksheet() == getWorksheet()) {
                                        // A table reference is tested against the changed band.
                                        // The band starts one row above offsetRow (clamped to 0)
                                        // and spans |offsetRowCount| rows over
                                        // offsetColumn..offsetColumn+offsetColumnCount-1. For
                                        // example, offsetRow 5 and count -3 give rows 4..7.
                                        return tableRef2.getRange().overlaps(getWorksheet().getCells()
                                                .getSubrangeAbsolute(
                                                        Math.max(0, offsetRow - 1), offsetColumn,
                                                        offsetRow + Math.abs(offsetRowCount) - 1, offsetColumn + offsetColumnCount - 1));
                                    }
                                    break;
                            }
                        }

                        return false;
                    });
                    isCalculated.put(expr, null);
                }
            }
        }
    }

    @Override
    protected void shiftPageBreaks(int offsetRow, int offsetRowCount) {
        // Only breaks for which shift returns true are kept. The rebuilt collection then
        // replaces the field.
        final HorizontalPageBreakCollection rowBreaks = getWorksheet().horizontalPageBreaks;
        final HorizontalPageBreakCollection rowBreaks2 = new HorizontalPageBreakCollection();

        for (HorizontalPageBreak rowBreak : rowBreaks) {
            if (rowBreak.shift(offsetRow, offsetRowCount))
                rowBreaks2.add(rowBreak);
        }

        getWorksheet().horizontalPageBreaks = rowBreaks2;
    }

    @Override
    protected void shiftTables(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        // Insertions shift every table. Removals walk backwards because tables may be removed by
        // index. A table for which Intervals.liesInside holds over the removed band is removed; any
        // other table is shifted.
        if (offsetRowCount >= 0) {
            for (Table table : getWorksheet().getTables())
                table.shiftRows(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
        } else {
            for (int i = getWorksheet().getTables().size() - 1; i >= 0; i--) {
                Table table = getWorksheet().getTables().get(i);

                if (Intervals.liesInside(
                        table.getRange().getFirstRowIndex(), table.getRange().getHeight(),
                        offsetRow, -offsetRowCount)) {
                    getWorksheet().getTables().remove(i);
                } else {
                    table.shiftRows(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
                }
            }
        }
    }

    @Override
    protected void shiftDataValidations(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        DataValidationCollection dataValidations = getWorksheet().getDataValidations();
        // With no validations there is nothing to offset, and the collection is not replaced.
        if (dataValidations.size() == 0) return;

        // The new collection takes over the three settings of the old one before the surviving
        // validations are added.
        DataValidationCollection dataValidations2 = DataValidationCollection.create();
        dataValidations2.setDisablePrompts(dataValidations.isDisablePrompts());
        dataValidations2.setXWindow(dataValidations.getXWindow());
        dataValidations2.setYWindow(dataValidations.getYWindow());

        for (DataValidation dataValidation : dataValidations) {
            // This walks backwards because empty ranges are removed by index.
            for (int j = dataValidation.getCellRanges().size() - 1; j >= 0; j--) {
                CellRange cellRange = dataValidation.getCellRanges().get(j);

                // Offset ranges that end at or below the offset row; empty ranges are dropped.
                if (!cellRange.isMerged() && !cellRange.spansAllRows()
                        && cellRange.getLastRowIndex() >= offsetRow)
                    cellRange.shiftRows(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);

                if (cellRange.getHeight() == 0)
                    dataValidation.getCellRanges().remove(j);
            }

            // Validations left with no ranges are not copied into the new collection, so they
            // disappear.
            if (dataValidation.getCellRanges().size() > 0)
                dataValidations2.add(dataValidation);
        }

        getWorksheet().setDataValidations(dataValidations2);
    }

    @Override
    protected void shiftConditionalFormats(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        ConditionalFormatRuleCollection conditionalFormatting = getWorksheet().getConditionalFormatting();
        if (conditionalFormatting.size() == 0) return;
        // Every conditional formula is rebuilt against a context built from cell 0 of this sheet,
        // not from the rule's own range.
        final FormulaContext ctx = new FormulaContext(getWorksheet().getCells().get(0));

        // This walks backwards because rule i may be removed at the end of the iteration.
        for (int i = conditionalFormatting.size() - 1; i >= 0; i--) {
            ConditionalFormatRule conditionalFormat = conditionalFormatting.get(i);

            // 1. Adjust references in FormulaCondition
            if (conditionalFormat.getCondition() instanceof FormulaCondition) {
                FormulaCondition condition = (FormulaCondition) conditionalFormat.getCondition();

                String formula = condition.getFormula();
                // Stored formulas may lack the leading '=', so it is added before parsing. It is
                // stripped again before writing back, which keeps the stored form unchanged.
                if (!formula.startsWith("=")) formula = "=" + formula;

                com.miretia.spreadsheet.internal.ParsedFormula expr = new com.miretia.spreadsheet.internal.ParsedFormula(getWorksheet(), formula);
                expr.visit(ctx, expr2 -> {
                    if (expr2.getType() == ExpressionType.REFERENCE) {
                        com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression ex = (com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression) expr2;
                        ExcelReference referenceElem = ex.getReference();

                        switch (referenceElem.getType()) {
                            case ABSTRACT_RANGE:
                                RangeReference rangeRef = (RangeReference) referenceElem;
                                if (rangeRef.getWorksheet() == getWorksheet()) {
                                    return rangeRef.offsetRows(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
                                }
                                break;
                        }
                    }

                    return false;
                });

                String newFormula = expr.getText();
                // The formula is written back only when the rebuilt text differs. Otherwise the
                // rule's stored formula is left untouched.
                if (!com.miretia.internal.core.Strings.areEqual(formula, newFormula)) {
                    // Formula changed; store it without the leading '='.
                    if (newFormula.startsWith("="))
                        newFormula = newFormula.substring(1);
                    condition.setFormula(newFormula);
                }
            }

            // 2. Adjust references in the ranges the rule applies to.
            ReferenceList exRef = ReferenceList.parse(getWorksheet().getParent(), conditionalFormat.getAppliesTo(), getWorksheet());

            boolean valid = false;
            // This walks backwards because exRef.remove(i2) removes the element at i2. An
            // adjusted reference whose target is an ExcelWorksheet is dropped.
            for (int i2 = exRef.size() - 1; i2 >= 0; i2--) {
                ExcelReference referenceElem = exRef.get(i2);

                switch (referenceElem.getType()) {
                    case ABSTRACT_RANGE:
                        RangeReference rangeRef = (RangeReference) referenceElem;
                        if (rangeRef.offsetRows(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount)) {
                            valid = true;
                            if (rangeRef.getTarget() instanceof ExcelWorksheet)
                                exRef.remove(i2);
                        }
                        break;
                }
            }

            // AppliesTo changes only if at least one range was adjusted. The rule is removed only
            // when every reference was dropped.
            if (valid) {
                if (exRef.size() > 0)
                    conditionalFormat.setAppliesTo(exRef.join(' '));
                else {
                    // Remove ConditionalFormat
                    conditionalFormatting.remove(i);
                }
            }
        }
    }

    @Override
    public TaggedValue<DrawingPositionIndexes> getDrawingIndexes(ExcelDrawingPosition position, int crossIndex, int crossCount) {
        AnchorCell anchor1 = position.getFrom();
        AnchorCell anchor2 = position.getTo();

        DrawingPositionIndexes indexes = DrawingPositionIndexes.create(
                anchor1.getRow().getIndex(),
                anchor1.getRowOffset(),
                anchor2.getRow().getIndex(),
                anchor2.getRowOffset()
        );

        // The column span runs from the first anchor's column to the second's. For example,
        // columns 2 and 4 give start 2 and width 3.
        boolean horizontal = Intervals.liesInside(
                anchor1.getColumn().getIndex(),
                anchor2.getColumn().getIndex() - anchor1.getColumn().getIndex() + 1,
                crossIndex, crossCount
        );

        return horizontal ? TaggedValue.first(indexes) : TaggedValue.second(indexes);
    }

    @Override
    public void setDrawingIndexes(ExcelDrawingPosition position, int anchor1Index, long anchor1RowOffset, int anchor2Index, long anchor2RowOffset) {
        AnchorCell anchor1 = position.getFrom();
        AnchorCell anchor2 = position.getTo();

        // get validates each anchor index against the row limit.
        anchor1.setRow(get(anchor1Index));
        anchor1.setRowOffset(anchor1RowOffset);

        anchor2.setRow(get(anchor2Index));
        anchor2.setRowOffset(anchor2RowOffset);
    }

    /**
     * Inserts empty or copied rows at specified index, shifting other rows below.
     * When <paramref name="rowToCopy" /> is <c>null</c> rows are not copied, which means empty rows are inserted.
     *
     * @param rowIndex  First new row index.
     * @param rowCount  Number of new rows.
     * @param rowToCopy <see cref="ExcelRow" /> that is copied to new rows. If <c>null</c> empty rows are inserted.
     */
    public void insert(int rowIndex, int rowCount, ExcelRow rowToCopy) {
        // Get row's merged ranges before changing list.
        Iterable<CellRange> mergedRanges = getRowMergedRanges(rowToCopy);

        padTo(rowIndex);
        adjustForInsert(rowIndex, rowCount);

        List<ExcelRow> rows = new ArrayList<>();

        // Allocate rows and offset all rows from specified index.
        for (int i = rowCount - 1; i >= 0; i--) {
            getItems().add(rowIndex, null);
            rows.add(ExcelRow.create(getWorksheet(), rowIndex + i));
        }

        // Each inserted row gets its own RowData built from the source. Sources without allocated
        // data leave the null entries in place.
        for (int i = rowCount - 1; i >= 0; i--) {
            if (rowToCopy != null && rowToCopy.getHeldElementRef().getElement() != null) {
                getItems().set(rowIndex + i,
                        new RowData(getWorksheet(), rowToCopy.getWorksheet(),
                                (RowData) rowToCopy.getHeldElementRef().getElement()));
            }
        }

        adjustMergedRanges(rowIndex, rowCount);
        if (rowToCopy != null)
            updateFormulaReferences(rowIndex, rowCount, rowToCopy.getIndex() + (rowToCopy.getWorksheet() == getWorksheet() && rowToCopy.getIndex() >= rowIndex ? rowCount : 0));

        // Set merged ranges.
        setMergedCells(mergedRanges, rows);

        if (rowToCopy != null) {
            // Clone data validation ranges.
            copyDataValidationRanges(rowIndex, rowCount, rowToCopy);

            // Clone conditional formatting ranges.
            copyConditionalFormatRanges(rowIndex, rowCount, rowToCopy);
        }

        setVersion(getVersion() + 1);
    }


    private void copyDataValidationRanges(int newRowIndex, int rowCount, ExcelRow sourceRow) {
        boolean sameSheet = sourceRow.getWorksheet() == getWorksheet();
        // Rectify row index in case of same sheet and source row index higher than new row index
        int sourceRowIndex = sourceRow.getIndex() + (sameSheet && newRowIndex <= sourceRow.getIndex() ? rowCount : 0);

        for (DataValidation sourceDataValidation : sourceRow.getWorksheet().getDataValidations()) {
            CellRangeCollection destinationCellRanges = CellRangeCollection.create();
            for (CellRange range : sourceDataValidation.getCellRanges()) {
                // Only ranges covering the source row are copied, as a band over the new rows with
                // the same columns. For example, C2:E10 with source row 4 and 2 rows inserted at 6
                // yields C7:E8.
                if (range.getFirstRowIndex() <= sourceRowIndex && range.getLastRowIndex() >= sourceRowIndex)
                    destinationCellRanges.addRange(new CellRange(
                            getWorksheet(), newRowIndex, range.getFirstColumnIndex(),
                            newRowIndex + rowCount - 1, range.getLastColumnIndex()));
            }

            if (destinationCellRanges.size() > 0) {
                // CellRanges found, now copy them over.
                DataValidation destinationDataValidation = null;

                // On the same sheet the new ranges join the existing validation. Elsewhere a clone
                // with cleared ranges is added to this sheet first.
                if (sameSheet)
                    destinationDataValidation = sourceDataValidation;
                else {
                    // Clone to another worksheet.
                    destinationDataValidation = new DataValidation(sourceDataValidation, getWorksheet());
                    destinationDataValidation.getCellRanges().clear();
                    getWorksheet().getDataValidations().add(destinationDataValidation);
                }

                // Copy all valid cell ranges to destination data validation.
                for (CellRange destinationCellRange : destinationCellRanges)
                    destinationDataValidation.getCellRanges().addRange(destinationCellRange);
            }
        }
    }

    private void updateDataValidationRanges(int newRowIndex, int rowCount, int firstColumnIndex, int columnCount) {
        // Row 0 has no row above it, so nothing is extended.
        if (newRowIndex == 0)
            return;

        CellRange changeRangeMetaEntry = new CellRange(
                getWorksheet(), newRowIndex - 1, firstColumnIndex,
                newRowIndex - 1, firstColumnIndex + columnCount - 1);

        for (DataValidation dataValidation : getWorksheet().getDataValidations()) {
            // Iterate over a copy since ranges are added to the collection inside the loop.
            Object[] cellRanges = dataValidation.getCellRanges().toArray();
            for (Object cellRangeItem : cellRanges) {
                CellRange cellRange = (CellRange) cellRangeItem;
                // A range touching the row above the block gets a new range over the inserted
                // rows, clipped to the shared columns. For example, block columns 2..4 and range
                // columns 3..8 give columns 3..4.
                if (cellRange.overlaps(changeRangeMetaEntry)) {
                    dataValidation.getCellRanges().addRange(new CellRange(
                            getWorksheet(), newRowIndex, Math.max(firstColumnIndex, cellRange.getFirstColumnIndex()),
                            newRowIndex + rowCount - 1, Math.min(firstColumnIndex + columnCount - 1, cellRange.getLastColumnIndex())));
                }
            }
        }
    }

    private void copyConditionalFormatRanges(int newRowIndex, int rowCount, ExcelRow sourceRow) {
        boolean sameSheet = sourceRow.getWorksheet() == getWorksheet();
        // Rectify row index in case of same sheet and source row index higher than new row index
        int sourceRowIndex = sourceRow.getIndex() + (sameSheet && newRowIndex <= sourceRow.getIndex() ? rowCount : 0);

        for (ConditionalFormatRule sourceConditionalFormatRule : sourceRow.getWorksheet().getConditionalFormatting()) {
            // Struct that will contain all cell ranges where conditional format rule from source shall be copied.
            ReferenceList destRef = new ReferenceList();

            for (ExcelReference rangeReference : ReferenceList.parse(sourceRow.getWorksheet().getParent(), sourceConditionalFormatRule.getAppliesTo(), sourceRow.getWorksheet())) {
                switch (rangeReference.getType()) {
                    case ABSTRACT_RANGE:
                        com.miretia.spreadsheet.internal.excelreference.RangeReference absRangeReference = (com.miretia.spreadsheet.internal.excelreference.RangeReference) rangeReference;
                        if (absRangeReference.getTarget() instanceof AbstractRange) {
                            AbstractRange absRange = (AbstractRange) absRangeReference.getTarget();
                            if (absRange instanceof CellRange) {
                                CellRange cellRange = (CellRange) absRange;
                                if (cellRange.getFirstRowIndex() <= sourceRowIndex && cellRange.getLastRowIndex() >= sourceRowIndex)
                                    destRef.add(absRangeReference.withRange(new CellRange(
                                            getWorksheet(), newRowIndex, cellRange.getFirstColumnIndex(),
                                            newRowIndex + rowCount - 1, cellRange.getLastColumnIndex())));
                            } else if (absRange instanceof ExcelCell) {
                                ExcelCell sourceCell = (ExcelCell) absRange;
                                if (sourceCell.getRow().getIndex() == sourceRowIndex) {
                                    destRef.add(absRangeReference.withRange(new CellRange(
                                            getWorksheet(), newRowIndex, sourceCell.getColumn().getIndex(),
                                            newRowIndex + rowCount - 1, sourceCell.getColumn().getIndex())));
                                }
                            }
                        }
                        break;
                }
            }

            if (destRef.size() > 0) {
                // CellRanges found, now copy them over.
                if (sameSheet) {
                    // Update original rule
                    sourceConditionalFormatRule.setAppliesTo(sourceConditionalFormatRule.getAppliesTo() + " " + destRef.join(' '));
                } else {
                    // Clone to another worksheet.
                    ConditionalFormatRule destinationConditionalFormatRule = ConditionalFormatRule.copyOf(getWorksheet().getConditionalFormatting(), sourceConditionalFormatRule);
                    destinationConditionalFormatRule.setAppliesTo(destRef.join(' '));
                    getWorksheet().getConditionalFormatting().add(destinationConditionalFormatRule);
                }
            }
        }
    }

    private void extendConditionalFormatRanges(int newRowIndex, int rowCount, int firstColumnIndex, int columnCount) {
        // Row 0 has no row above it, so nothing is extended.
        if (newRowIndex == 0)
            return;

        CellRange changeRangeMetaEntry = new CellRange(
                getWorksheet(), newRowIndex - 1, firstColumnIndex,
                newRowIndex - 1, firstColumnIndex + columnCount - 1);

        for (ConditionalFormatRule conditionalFormat : getWorksheet().getConditionalFormatting()) {
            for (ExcelReference reference : ReferenceList.parse(getWorksheet().getParent(),
                    conditionalFormat.getAppliesTo(), getWorksheet())) {
                if (reference.getType() == ExcelReferenceType.ABSTRACT_RANGE) {
                    if (reference.getTarget() instanceof AbstractRange) {
                        CellRange range = ((AbstractRange) reference.getTarget()).asCellRange();
                        // An overlapping range extends the rule over the inserted rows within the
                        // shared columns. A rule overlapping in several ranges gets one appended
                        // range for each.
                        if (range != null && range.overlaps(changeRangeMetaEntry)) {
                            // Extend range.
                            conditionalFormat.setAppliesTo(conditionalFormat.getAppliesTo() + ' ' + new CellRange(
                                    getWorksheet(), newRowIndex, Math.max(firstColumnIndex, range.getFirstColumnIndex()),
                                    newRowIndex + rowCount - 1, Math.min(firstColumnIndex + columnCount - 1, range.getLastColumnIndex())).getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks that a cell block change at specified row doesn't split a merged range or a table.
     */
    private void checkNotSplit(int index, int columnIndex, int columnCount) {
        // Don't allow any split in merged cells or tables.
        for (MergedRange range : getWorksheet().getMergedRanges().getRanges()) {
            if (range.getLastRowIndex() >= index
                    && Intervals.overlapsPartly(
                    range.getFirstColumnIndex(), range.getWidth(),
                    columnIndex, columnCount)) {
                throw new IllegalStateException("Cannot split merged range.");
            }
        }

        for (Table table : getWorksheet().getTables()) {
            if (table.getRange().getLastRowIndex() >= index
                    && Intervals.overlapsPartly(
                    table.getRange().getFirstColumnIndex(), table.getRange().getWidth(),
                    columnIndex, columnCount)) {
                throw new IllegalStateException("Cannot split table.");
            }
        }
    }


    private Iterable<Table> getTablesAffectedByRemoval(int firstRowIndex, int lastRowIndex) {
        List<Table> tablesWithTotalsRow = new ArrayList<>();

        for (Table table : getWorksheet().getTables()) {
            // Tables for which Intervals.liesInside holds over the removed band skip these checks, so
            // removing a table's full range is allowed. Otherwise, removing the header row or the
            // whole data range throws. Removing only the totals row is recorded for adjustment
            // after removal.
            if (CellRange.intervalsOverlap(firstRowIndex, lastRowIndex, table.getRange().getFirstRowIndex(),
                    table.getRange().getLastRowIndex())
                    && !Intervals.liesInside(table.getRange().getFirstRowIndex(), table.getRange().getHeight(),
                    firstRowIndex, lastRowIndex - firstRowIndex + 1)) {
                // Removed range is not complete table range.
                if (CellRange.intervalsOverlap(firstRowIndex, lastRowIndex, table.getRange().getFirstRowIndex(),
                        table.getRange().getFirstRowIndex()))
                    throw new IllegalStateException("Cannot remove header row on table '" + table.getName() + "'.");
                else if (Intervals.liesInside(table.getDataRange().getFirstRowIndex(), table.getDataRange().getHeight(),
                        firstRowIndex, lastRowIndex - firstRowIndex + 1))
                    throw new IllegalStateException("Cannot remove all rows on table '" + table.getName() + "'.");
                else if (table.hasTotalsRow()
                        && CellRange.intervalsOverlap(firstRowIndex, lastRowIndex, table.getRange().getLastRowIndex(),
                        table.getRange().getLastRowIndex())) {
                    // Table's totals row is removed. Needs to be adjusted after the row removal is complete.
                    tablesWithTotalsRow.add(table);
                }
            }
        }

        return tablesWithTotalsRow;
    }

    /**
     * Inserts a cell block, shifting cells below it down.
     *
     * @param rowIndex    Zero-based starting row index of the inserted block
     * @param columnIndex Zero-based starting column index of the inserted block
     * @param columnCount Number of void cells to insert in each row
     * @param rowCount    Number of void rows to insert
     */
    public void insertCellBlock(int rowIndex, int columnIndex, int columnCount, int rowCount) {
        checkRowIndex(rowIndex);
        ExcelColumnCollection.checkColumnIndex(columnIndex);

        // Validate if the new height exceeds the limit.
        if (rowCount >= getLimit())
            throw new IllegalArgumentException("Insert height exceeds the row limit (" + com.miretia.internal.core.Formatting.format(getLimit(), Locale.ROOT) + ").");

        // Don't allow any split in merged cells or tables.
        checkNotSplit(rowIndex, columnIndex, columnCount);

        // Make sure there's place for inserted cell block.
        int maxColumnsInRows = getItems().size() - rowIndex
                - Intervals.usedLength(
                getItems(), rowIndex, getItems().size() - rowIndex,
                p -> p == null || Intervals.hasNoEntries(((RowData) p).getCells(), columnIndex, columnCount));

        // Null rows are appended at the end so the downward shift has target entries. The count
        // subtracts the rows from rowIndex on that fail the predicate.
        for (int i = rowCount - maxColumnsInRows; i > 0; --i) {
            getItems().add(null);
        }

        // Going bottom-up moves each row's block before that row is itself overwritten, as in an
        // overlapping array copy. Pairs where both rows are null are skipped, and a target row is
        // created on demand.
        for (int i = getItems().size() - rowCount - 1; i >= rowIndex; i--) {
            if (getItems().get(i) == null && getItems().get(i + rowCount) == null)
                continue;

            RowData rowFrom = (RowData) getItems().get(i);
            RowData rowTo = (RowData) getItems().get(i + rowCount);

            if (rowTo == null) {
                rowTo = new RowData();
                getItems().set(i + rowCount, rowTo);
            }

            if (rowFrom == null) {
                Intervals.clearEntries(rowTo.getCells(), columnIndex, columnCount);
            } else {
                Intervals.moveEntries(rowFrom.getCells(), rowTo.getCells(), columnIndex, columnCount);
            }
        }

        // Row above the inserted block.
        RowData headerRow = rowIndex > 0 && rowIndex - 1 < getItems().size()
                ? (RowData) getItems().get(rowIndex - 1) : null;
        if (headerRow != null) {
            // -1 means no block column has a cell above. In that case the inserted rows are not
            // filled.
            int targetColumn = -1; // Last column of the block that has a cell in the row above.

            // Copy of the row above the inserted block.
            RowData fakeRow = new RowData(getWorksheet(), getWorksheet(), headerRow);

            // Clear comments, content and hyperlinks of the copied cells.
            for (int column = 0; column < columnCount && columnIndex + column < fakeRow.getCells().size(); column++) {
                CellData cell = (CellData) fakeRow.getCells().get(columnIndex + column);
                if (cell != null) {
                    cell.clear(getWorksheet(),
                            EnumSet.of(ClearOptions.COMMENT, ClearOptions.CONTENT, ClearOptions.HYPERLINK));
                    targetColumn = columnIndex + column;
                }
            }
            // Fill the inserted rows with the cleared copies.
            if (targetColumn >= 0)
                for (int maxRowCount = 0; maxRowCount < rowCount && rowIndex + maxRowCount < getItems().size(); maxRowCount++) {
                    RowData row2 = (RowData) getItems().get(rowIndex + maxRowCount);
                    if (row2 == null)
                        getItems().set(rowIndex + maxRowCount, row2 = new RowData());

                    // Allocate the row.
                    while (row2.getCells().size() <= targetColumn)
                        row2.getCells().add(null);

                    for (int j = columnIndex; j <= targetColumn; j++)
                        row2.getCells().set(j, fakeRow.getCells().get(j) == null ? null :
                                ((CellData) fakeRow.getCells().get(j)).copy(getWorksheet(), getWorksheet()));
                }
        } else {
            // Without a row above, the block columns of the inserted rows that exist are handled
            // by Intervals.clearEntries.
            for (int row = 0; row < rowCount && rowIndex + row < getItems().size(); row++) {
                if (getItems().get(rowIndex + row) != null) {
                    Intervals.clearEntries(((RowData) getItems().get(rowIndex + row)).getCells(), columnIndex, columnCount);
                }
            }
        }

        // The sign of the count encodes the direction: positive here, and -rowCount on block
        // removal.
        adjustForShift(rowIndex, rowCount, columnIndex, columnCount);

        // Update data validation ranges.
        updateDataValidationRanges(rowIndex, rowCount, columnIndex, columnCount);

        // Fix conditional format ranges.
        extendConditionalFormatRanges(rowIndex, rowCount, columnIndex, columnCount);
    }

    /**
     * Removes specified cell block.
     *
     * @param rowIndex      Zero-based starting row index of the deleted block
     * @param firstColumnIndex Zero-based starting column index of the deleted block
     * @param columnCount   Number of void cells to delete in each row
     * @param rowCount      Number of void rows to delete
     */
    public void removeCellBlock(int rowIndex, int firstColumnIndex, int columnCount, int rowCount) {
        checkRowIndex(rowIndex);
        ExcelColumnCollection.checkColumnIndex(firstColumnIndex);

        // Don't allow any split in merged cells or tables.
        checkNotSplit(rowIndex, firstColumnIndex, columnCount);

        // Shift cells of the block up.
        for (int i = rowIndex; i < getItems().size() - rowCount; i++) {
            if (getItems().get(i + rowCount) == null && getItems().get(i) == null)
                continue;

            RowData rowFrom = (RowData) getItems().get(i + rowCount);
            RowData rowTo = (RowData) getItems().get(i);

            if (rowTo == null) {
                rowTo = new RowData();
                getItems().set(i, rowTo);
            }

            if (rowFrom == null) {
                Intervals.clearEntries(rowTo.getCells(), firstColumnIndex, columnCount);
            } else {
                Intervals.moveEntries(rowFrom.getCells(), rowTo.getCells(), firstColumnIndex, columnCount);
            }
        }

        // This is the number of trailing rows whose block cells are cleared after the shift. For
        // example, size 10, rowIndex 2 and rowCount 3 give min(3, 8) = 3, and size 5, rowIndex 2
        // and rowCount 4 give min(4, 3) = 3. When the block starts past the list the value is not
        // positive and the loop does nothing.
        int rowsToDelete = Math.min(rowCount, getItems().size() - rowIndex);

        // Deleting rows - contracting the row block
        for (int i = rowsToDelete; i > 0; i--) {
            RowData row = (RowData) getItems().get(getItems().size() - i);
            if (row != null) {
                Intervals.clearEntries(row.getCells(), firstColumnIndex, columnCount);
            }
        }

        // The negative count marks a removal, matching the offsetRowCount < 0 branches of the
        // adjusters.
        adjustForShift(rowIndex, -rowCount, firstColumnIndex, columnCount);
    }


    /**
     * Adjusts merged ranges that start above the inserted rows and end at or below them.
     *
     * @param rowIndex Zero-based index of the first inserted row
     * @param rowCount Number of inserted rows
     */
    private void adjustMergedRanges(int rowIndex, int rowCount) {
        for (MergedRange mergedRange : getWorksheet().getMergedRanges().getRanges()) {
            // Only merged ranges straddling the inserted band, starting above it and ending below
            // it, are adjusted. For example, rows 3..9 with 2 rows inserted at 5 qualify.
            if (mergedRange.getFirstRowIndex() < rowIndex && mergedRange.getLastRowIndex() >= rowIndex + rowCount) {
                mergedRange.copyStyleToInsertedRows(rowIndex, rowCount);
            }
        }
    }

    /**
     * Adjusts formula references in the inserted rows relative to the copied source row.
     *
     * @param rowIndex       Zero-based index of the first inserted row
     * @param rowCount       Number of inserted rows
     * @param sourceRowIndex Index of the source row after insertion
     */
    private void updateFormulaReferences(int rowIndex, int rowCount, int sourceRowIndex) {
        FormulaContext ctx = null;
        Map<com.miretia.spreadsheet.internal.ParsedFormula, Void> isCalculated = new HashMap<>();

        // 16383 is the last zero-based column index, so whole rows of the inserted band are
        // scanned.
        for (ExcelCell cell : getWorksheet().getCells().getSubrangeAbsolute(rowIndex, 0, rowIndex + rowCount - 1, 16383).getAllocatedCells()) {
            com.miretia.spreadsheet.internal.ParsedFormula expr = cell.getParsedFormula();

            if (expr != null && !isCalculated.containsKey(expr)) {
                if (ctx == null)
                    ctx = new FormulaContext(cell);
                else
                    ctx.setCell(cell);

                expr.visit(ctx, expr2 -> {
                    if (expr2.getType() == ExpressionType.REFERENCE) {
                        com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression ex = (com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression) expr2;
                        ExcelReference referenceElem = ex.getReference();

                        switch (referenceElem.getType()) {
                            case ABSTRACT_RANGE:
                                RangeReference rangeRef2 = (RangeReference) referenceElem;
                                if (rangeRef2.getWorksheet() == getWorksheet()) {
                                    // The shift for each reference is the cell's row minus the
                                    // source row. For example, a cell on row 3 copied from source
                                    // row 8 gets -5.
                                    return rangeRef2.moveByRows(cell.getRow().getIndex() - sourceRowIndex, true);
                                }
                                break;
                        }
                    }

                    return false;
                });
                isCalculated.put(expr, null);
            }
        }
    }

    /**
     * Converts Excel row name into zero-based row index.
     *
     * @param rowName Row name to convert.
     * @return Row index.
     */
    public static int rowNameToIndex(String rowName) {
        // Row names are 1-based, so "1" maps to 0. Parsing uses Locale.ROOT.
        return com.miretia.internal.core.Parsing.parseInt(rowName, Locale.ROOT) - 1;
    }

    /**
     * Converts zero-based row index to Excel row name.
     *
     * @param rowIndex Row index to convert.
     * @return Row name.
     */
    public static String rowIndexToName(int rowIndex) {
        // Index 0 maps to "1". Formatting uses Locale.ROOT.
        return com.miretia.internal.core.Formatting.format(rowIndex + 1, Locale.ROOT);
    }

    public static void checkRowIndex(int rowIndex) {
        if (rowIndex < 0)
            throw new IndexOutOfBoundsException(
                    "Illegal index argument: " + rowIndex + ". Row index can't be negative.");

        // This repeats the limit returned by getLimit(). Valid indexes are 0..1048575.
        int maximumRowIndex = 1048576 - 1;
        if (rowIndex > maximumRowIndex)
            throw new IndexOutOfBoundsException("Illegal index argument: " + rowIndex
                    + ". Row index can't be larger than maximum row index (" + maximumRowIndex + ").");
    }


    /**
     * Gets merged ranges that reside in a row.
     */
    private static Iterable<CellRange> getRowMergedRanges(ExcelRow row) {
        // This map is used as a set, because all cells of one merged range return the same range.
        Map<CellRange, Void> set = com.miretia.internal.core.collections.CollectionFactory.newMap(new com.miretia.internal.core.zza.ReferenceComparer(), CellRange.class);
        if (row != null) {
            for (ExcelCell cell : row.getAllocatedCells()) {
                CellRange mergedRange = cell.getMergedRange();
                // Only merged ranges lying entirely within this single row are collected. A null
                // row yields an empty set.
                if (mergedRange != null
                        && mergedRange.getFirstRowIndex() == row.getIndex()
                        && mergedRange.getLastRowIndex() == row.getIndex()) {
                    set.put(mergedRange, null);
                }
            }
        }

        return set.keySet();
    }

    /**
     * Sets merged ranges on rows.
     */
    private static void setMergedCells(Iterable<CellRange> mergedRanges, List<ExcelRow> rows) {
        // Each new row gets every collected merged range, on its own row and with the same
        // columns.
        for (ExcelRow row : rows) {
            for (CellRange mergedRange : mergedRanges) {
                CellRange mergedCells = row.getCells()
                        .getSubrangeAbsolute(row.getIndex(), mergedRange.getFirstColumnIndex(),
                                row.getIndex(), mergedRange.getLastColumnIndex());
                mergedCells.setMerged(true);
            }
        }
    }

    /**
     * Returns true if the reference is not a cell range or its columns pass the column check.
     */
    private static boolean isWithinColumns(RangeReference rangeReference, int offsetColumn, int offsetColumnCount) {
        // References that are not a CellRange pass without a column check.
        Object rangeRef2 = rangeReference.getTarget();
        CellRange rangeRef3 = rangeRef2 instanceof CellRange ? (CellRange) rangeRef2 : null;

        return rangeRef3 == null || Intervals.liesInside(
                rangeRef3.getFirstColumnIndex(), rangeRef3.getWidth(),
                offsetColumn, offsetColumnCount);
    }
}
