package com.miretia.spreadsheet;

import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.core.zzar;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRule;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRuleCollection;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import com.miretia.spreadsheet.internal.calculationengine.zza_2;
import com.miretia.spreadsheet.internal.excelreference.ExcelReferenceType;
import com.miretia.spreadsheet.internal.excelreference.zza;
import com.miretia.spreadsheet.internal.excelreference.zzf;
import com.miretia.spreadsheet.internal.excelreference.zzh;
import com.miretia.spreadsheet.internal.excelreference.zzj;
import com.miretia.spreadsheet.internal.zzac;
import com.miretia.spreadsheet.internal.zzan;
import com.miretia.spreadsheet.internal.zzao;
import com.miretia.spreadsheet.internal.zzaw;
import com.miretia.spreadsheet.internal.zzp;
import com.miretia.spreadsheet.internal.zzt;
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

        zzcInternal(rows.zzcInternal());
        for (zzt row : rows.zzhInternal()) {
            // Null entries are kept as null so the copied list keeps the same row positions.
            zzhInternal().add(row != null ? new zzac(zzeInternal(), rows.zzeInternal(), (zzac) row) : null);
        }
    }

    @Override
    public int zzaInternal() {
        // This is the row count limit. zzbInternal(int) repeats the same value as its maximum
        // index, so change both together.
        return 1048576; // 2^20;
    }

    @Override
    protected int zzaInternal(String name) {
        return rowNameToIndex(name);
    }

    /**
     * Gets row at specified zero-based index.
     */
    @Override
    public ExcelRow get(final int rowIndex) {
        zzbInternal(rowIndex);

        // Any index up to the row limit is accepted, not only allocated rows.
        return ExcelRow.zzaInternal(zzeInternal(), rowIndex);
    }

    /**
     * Gets the row iterator.
     */
    @Override
    protected Iterable<ExcelRow> zzbInternal() {
        return () -> new zzy(this);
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
                get(rowIndex2).getAllocatedCells().zzbInternal();
        }

        // Remove rows.
        zzcInternal(rowIndex, rowCount);

        // Adjust tables whose totals row was removed.
        for (Table table : tablesWithTotalsRow)
            table.zzaInternal(false, true);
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

        zzaInternal(rowIndex, rowCount, null);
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

        zzaInternal(rowIndex, rowCount, rowToCopy);
    }


    /**
     * The index is validated against the row limit before the base handling.
     */
    @Override
    protected void zzaInternal(int index) {
        zzbInternal(index);

        super.zzaInternal(index);
    }

    @Override
    protected void zzaInternal(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        zzao mergedRanges = zzeInternal().zzgInternal();
        zzao mergedRanges2 = new zzao();

        for (zzan mergedRange : mergedRanges.zzaInternal()) {
            mergedRange.zzaInternal(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);

            // Ranges whose height drops below 1 after the offset are not carried into the new
            // collection.
            if (mergedRange.getHeight() >= 1)
                mergedRanges2.zzaInternal(mergedRange);
        }

        // The adjusted ranges are stored as a new collection instead of being edited during the
        // loop.
        zzeInternal().zzaInternal(mergedRanges2);
    }

    @Override
    protected void zzbInternal(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        for (DefinedName definedName : zzeInternal().getParent().getDefinedNames()) {
            zzh excelReference = definedName.zzaInternal();

            for (int j = 0; j < excelReference.zzaInternal(); j++) {
                zzf referenceElem = excelReference.zzaInternal(j);

                switch (referenceElem.zzaInternal()) {
                    case ABSTRACT_RANGE:
                        zza rangeRef = (zza) referenceElem;
                        // Only references to this sheet whose columns pass isWithinColumns are
                        // offset.
                        if (rangeRef.zzcInternal() == zzeInternal()
                                && isWithinColumns(rangeRef, offsetColumn, offsetColumnCount)) {
                            rangeRef.zzaInternal(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void zzcInternal(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        zza_2 ctx = null;
        // Each expression object is visited once, even when several cells return the same one, so
        // its references are not shifted twice.
        Map<com.miretia.spreadsheet.internal.zza_2, Void> isCalculated = new HashMap<>();

        // Formula cells of every worksheet from zzfInternal are scanned. Only references whose
        // sheet is this one are changed.
        for (ExcelWorksheet worksheet : zzeInternal().zzfInternal()) {
            for (ExcelCell cell : worksheet.getCells().zzkInternal()) {
                com.miretia.spreadsheet.internal.zza_2 expr = cell.zzmInternal();

                if (expr != null && !isCalculated.containsKey(expr)) {
                    // The context is created lazily from the first formula cell, then re-pointed
                    // to each later cell.
                    if (ctx == null)
                        ctx = new zza_2(cell);
                    else {
                        ctx.zzbInternal(cell);
                        ctx.zzaInternal(cell);
                    }

                    expr.zzaInternal(ctx, expr2 -> {
                        if (expr2.zzbInternal() == ExpressionType.REFERENCE) {
                            com.miretia.spreadsheet.internal.calculationengine.zza.zzb ex = (com.miretia.spreadsheet.internal.calculationengine.zza.zzb) expr2;
                            zzf referenceElem = ex.zzaInternal();

                            switch (referenceElem.zzaInternal()) {
                                case ABSTRACT_RANGE:
                                    zza rangeRef2 = (zza) referenceElem;
                                    if (rangeRef2.zzcInternal() == zzeInternal()) {
                                        return rangeRef2.zzaInternal(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
                                    }
                                    break;
                                case TABLE:
                                    zzj tableRef2 = (zzj) referenceElem;
                                    if (tableRef2.zzeInternal().zzaInternal() == zzeInternal()) {
                                        // A table reference is tested against the changed band.
                                        // The band starts one row above offsetRow (clamped to 0)
                                        // and spans |offsetRowCount| rows over
                                        // offsetColumn..offsetColumn+offsetColumnCount-1. For
                                        // example, offsetRow 5 and count -3 give rows 4..7.
                                        return tableRef2.zzeInternal().overlaps(zzeInternal().getCells()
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
    protected void zzaInternal(int offsetRow, int offsetRowCount) {
        // Only breaks for which zzaInternal returns true are kept. The rebuilt collection then
        // replaces the field.
        final HorizontalPageBreakCollection rowBreaks = zzeInternal().zzaInternal;
        final HorizontalPageBreakCollection rowBreaks2 = new HorizontalPageBreakCollection();

        for (HorizontalPageBreak rowBreak : rowBreaks) {
            if (rowBreak.zzaInternal(offsetRow, offsetRowCount))
                rowBreaks2.zzaInternal(rowBreak);
        }

        zzeInternal().zzaInternal = rowBreaks2;
    }

    @Override
    protected void zzdInternal(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        // Insertions shift every table. Removals walk backwards because tables may be removed by
        // index. A table for which zzaw.zzbInternal holds over the removed band is removed; any
        // other table is shifted.
        if (offsetRowCount >= 0) {
            for (Table table : zzeInternal().getTables())
                table.zzbInternal(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
        } else {
            for (int i = zzeInternal().getTables().size() - 1; i >= 0; i--) {
                Table table = zzeInternal().getTables().get(i);

                if (zzaw.zzbInternal(
                        table.getRange().getFirstRowIndex(), table.getRange().getHeight(),
                        offsetRow, -offsetRowCount)) {
                    zzeInternal().getTables().zzaInternal(i);
                } else {
                    table.zzbInternal(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
                }
            }
        }
    }

    @Override
    protected void zzeInternal(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        DataValidationCollection dataValidations = zzeInternal().getDataValidations();
        // With no validations there is nothing to offset, and the collection is not replaced.
        if (dataValidations.size() == 0) return;

        // The new collection takes over the three settings of the old one before the surviving
        // validations are added.
        DataValidationCollection dataValidations2 = DataValidationCollection.zzdInternal();
        dataValidations2.zzaInternal(dataValidations.zzaInternal());
        dataValidations2.zzaInternal(dataValidations.zzbInternal());
        dataValidations2.zzbInternal(dataValidations.zzcInternal());

        for (DataValidation dataValidation : dataValidations) {
            // This walks backwards because empty ranges are removed by index.
            for (int j = dataValidation.getCellRanges().size() - 1; j >= 0; j--) {
                CellRange cellRange = dataValidation.getCellRanges().get(j);

                // Offset ranges that end at or below the offset row; empty ranges are dropped.
                if (!cellRange.isMerged() && !cellRange.zziInternal()
                        && cellRange.getLastRowIndex() >= offsetRow)
                    cellRange.zzaInternal(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);

                if (cellRange.getHeight() == 0)
                    dataValidation.getCellRanges().remove(j);
            }

            // Validations left with no ranges are not copied into the new collection, so they
            // disappear.
            if (dataValidation.getCellRanges().size() > 0)
                dataValidations2.zzaInternal(dataValidation);
        }

        zzeInternal().zzaInternal(dataValidations2);
    }

    @Override
    protected void zzfInternal(int offsetRow, int offsetRowCount, int offsetColumn, int offsetColumnCount) {
        ConditionalFormatRuleCollection conditionalFormatting = zzeInternal().getConditionalFormatting();
        if (conditionalFormatting.size() == 0) return;
        // Every conditional formula is rebuilt against a context built from cell 0 of this sheet,
        // not from the rule's own range.
        final zza_2 ctx = new zza_2(zzeInternal().getCells().get(0));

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

                com.miretia.spreadsheet.internal.zza_2 expr = new com.miretia.spreadsheet.internal.zza_2(zzeInternal(), formula);
                expr.zzaInternal(ctx, expr2 -> {
                    if (expr2.zzbInternal() == ExpressionType.REFERENCE) {
                        com.miretia.spreadsheet.internal.calculationengine.zza.zzb ex = (com.miretia.spreadsheet.internal.calculationengine.zza.zzb) expr2;
                        zzf referenceElem = ex.zzaInternal();

                        switch (referenceElem.zzaInternal()) {
                            case ABSTRACT_RANGE:
                                zza rangeRef = (zza) referenceElem;
                                if (rangeRef.zzcInternal() == zzeInternal()) {
                                    return rangeRef.zzaInternal(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount);
                                }
                                break;
                        }
                    }

                    return false;
                });

                String newFormula = expr.zzbInternal();
                // The formula is written back only when the rebuilt text differs. Otherwise the
                // rule's stored formula is left untouched.
                if (!com.miretia.internal.core.zzaw.zzaInternal(formula, newFormula)) {
                    // Formula changed; store it without the leading '='.
                    if (newFormula.startsWith("="))
                        newFormula = newFormula.substring(1);
                    condition.setFormula(newFormula);
                }
            }

            // 2. Adjust references in the ranges the rule applies to.
            zzh exRef = zzh.zzaInternal(zzeInternal().getParent(), conditionalFormat.getAppliesTo(), zzeInternal());

            boolean valid = false;
            // This walks backwards because exRef.zzbInternal(i2) removes the element at i2. An
            // adjusted reference whose target is an ExcelWorksheet is dropped.
            for (int i2 = exRef.zzaInternal() - 1; i2 >= 0; i2--) {
                zzf referenceElem = exRef.zzaInternal(i2);

                switch (referenceElem.zzaInternal()) {
                    case ABSTRACT_RANGE:
                        zza rangeRef = (zza) referenceElem;
                        if (rangeRef.zzaInternal(offsetRow, offsetRowCount, offsetColumn, offsetColumnCount)) {
                            valid = true;
                            if (rangeRef.zzbInternal() instanceof ExcelWorksheet)
                                exRef.zzbInternal(i2);
                        }
                        break;
                }
            }

            // AppliesTo changes only if at least one range was adjusted. The rule is removed only
            // when every reference was dropped.
            if (valid) {
                if (exRef.zzaInternal() > 0)
                    conditionalFormat.setAppliesTo(exRef.zzaInternal(' '));
                else {
                    // Remove ConditionalFormat
                    conditionalFormatting.remove(i);
                }
            }
        }
    }

    @Override
    public zzar<DrawingPositionIndexes> zzaInternal(ExcelDrawingPosition position, int beforeRows, int beforeColumns) {
        AnchorCell anchor1 = position.getFrom();
        AnchorCell anchor2 = position.getTo();

        DrawingPositionIndexes indexes = DrawingPositionIndexes.zzaInternal(
                anchor1.getRow().getIndex(),
                anchor1.getRowOffset(),
                anchor2.getRow().getIndex(),
                anchor2.getRowOffset()
        );

        // The column span runs from the first anchor's column to the second's. For example,
        // columns 2 and 4 give start 2 and width 3.
        boolean horizontal = zzaw.zzbInternal(
                anchor1.getColumn().getIndex(),
                anchor2.getColumn().getIndex() - anchor1.getColumn().getIndex() + 1,
                beforeRows, beforeColumns
        );

        return horizontal ? zzar.zzaInternal(indexes) : zzar.zzbInternal(indexes);
    }

    @Override
    public void zzaInternal(ExcelDrawingPosition position, int anchor1Index, long anchor1RowOffset, int anchor2Index, long anchor2RowOffset) {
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
    public void zzaInternal(int rowIndex, int rowCount, ExcelRow rowToCopy) {
        // Get row's merged ranges before changing list.
        Iterable<CellRange> mergedRanges = getRowMergedRanges(rowToCopy);

        zzaInternal(rowIndex);
        zzdInternal(rowIndex, rowCount);

        List<ExcelRow> rows = new ArrayList<>();

        // Allocate rows and offset all rows from specified index.
        for (int i = rowCount - 1; i >= 0; i--) {
            zzhInternal().add(rowIndex, null);
            rows.add(ExcelRow.zzaInternal(zzeInternal(), rowIndex + i));
        }

        // Each inserted row gets its own zzac built from the source. Sources without allocated
        // data leave the null entries in place.
        for (int i = rowCount - 1; i >= 0; i--) {
            if (rowToCopy != null && rowToCopy.zzkInternal().zzcInternal() != null) {
                zzhInternal().set(rowIndex + i,
                        new zzac(zzeInternal(), rowToCopy.zzlInternal(),
                                (zzac) rowToCopy.zzkInternal().zzcInternal()));
            }
        }

        adjustMergedRanges(rowIndex, rowCount);
        if (rowToCopy != null)
            updateFormulaReferences(rowIndex, rowCount, rowToCopy.getIndex() + (rowToCopy.zzlInternal() == zzeInternal() && rowToCopy.getIndex() >= rowIndex ? rowCount : 0));

        // Set merged ranges.
        setMergedCells(mergedRanges, rows);

        if (rowToCopy != null) {
            // Clone data validation ranges.
            copyDataValidationRanges(rowIndex, rowCount, rowToCopy);

            // Clone conditional formatting ranges.
            copyConditionalFormatRanges(rowIndex, rowCount, rowToCopy);
        }

        zzdInternal(zzdInternal() + 1);
    }


    private void copyDataValidationRanges(int newRowIndex, int rowCount, ExcelRow sourceRow) {
        boolean sameSheet = sourceRow.zzlInternal() == zzeInternal();
        // Rectify row index in case of same sheet and source row index higher than new row index
        int sourceRowIndex = sourceRow.getIndex() + (sameSheet && newRowIndex <= sourceRow.getIndex() ? rowCount : 0);

        for (DataValidation sourceDataValidation : sourceRow.zzlInternal().getDataValidations()) {
            CellRangeCollection destinationCellRanges = CellRangeCollection.zzaInternal();
            for (CellRange range : sourceDataValidation.getCellRanges()) {
                // Only ranges covering the source row are copied, as a band over the new rows with
                // the same columns. For example, C2:E10 with source row 4 and 2 rows inserted at 6
                // yields C7:E8.
                if (range.getFirstRowIndex() <= sourceRowIndex && range.getLastRowIndex() >= sourceRowIndex)
                    destinationCellRanges.zzaInternal(new CellRange(
                            zzeInternal(), newRowIndex, range.getFirstColumnIndex(),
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
                    destinationDataValidation = new DataValidation(sourceDataValidation, zzeInternal());
                    destinationDataValidation.getCellRanges().clear();
                    zzeInternal().getDataValidations().zzaInternal(destinationDataValidation);
                }

                // Copy all valid cell ranges to destination data validation.
                for (CellRange destinationCellRange : destinationCellRanges)
                    destinationDataValidation.getCellRanges().zzaInternal(destinationCellRange);
            }
        }
    }

    private void updateDataValidationRanges(int newRowIndex, int rowCount, int firstColumnIndex, int columnCount) {
        // Row 0 has no row above it, so nothing is extended.
        if (newRowIndex == 0)
            return;

        CellRange changeRangeMetaEntry = new CellRange(
                zzeInternal(), newRowIndex - 1, firstColumnIndex,
                newRowIndex - 1, firstColumnIndex + columnCount - 1);

        for (DataValidation dataValidation : zzeInternal().getDataValidations()) {
            // Iterate over a copy since ranges are added to the collection inside the loop.
            Object[] cellRanges = dataValidation.getCellRanges().toArray();
            for (Object cellRangeItem : cellRanges) {
                CellRange cellRange = (CellRange) cellRangeItem;
                // A range touching the row above the block gets a new range over the inserted
                // rows, clipped to the shared columns. For example, block columns 2..4 and range
                // columns 3..8 give columns 3..4.
                if (cellRange.overlaps(changeRangeMetaEntry)) {
                    dataValidation.getCellRanges().zzaInternal(new CellRange(
                            zzeInternal(), newRowIndex, Math.max(firstColumnIndex, cellRange.getFirstColumnIndex()),
                            newRowIndex + rowCount - 1, Math.min(firstColumnIndex + columnCount - 1, cellRange.getLastColumnIndex())));
                }
            }
        }
    }

    private void copyConditionalFormatRanges(int newRowIndex, int rowCount, ExcelRow sourceRow) {
        boolean sameSheet = sourceRow.zzlInternal() == zzeInternal();
        // Rectify row index in case of same sheet and source row index higher than new row index
        int sourceRowIndex = sourceRow.getIndex() + (sameSheet && newRowIndex <= sourceRow.getIndex() ? rowCount : 0);

        for (ConditionalFormatRule sourceConditionalFormatRule : sourceRow.zzlInternal().getConditionalFormatting()) {
            // Struct that will contain all cell ranges where conditional format rule from source shall be copied.
            zzh destRef = new zzh();

            for (zzf rangeReference : zzh.zzaInternal(sourceRow.zzlInternal().getParent(), sourceConditionalFormatRule.getAppliesTo(), sourceRow.zzlInternal())) {
                switch (rangeReference.zzaInternal()) {
                    case ABSTRACT_RANGE:
                        com.miretia.spreadsheet.internal.excelreference.zza absRangeReference = (com.miretia.spreadsheet.internal.excelreference.zza) rangeReference;
                        if (absRangeReference.zzbInternal() instanceof AbstractRange) {
                            AbstractRange absRange = (AbstractRange) absRangeReference.zzbInternal();
                            if (absRange instanceof CellRange) {
                                CellRange cellRange = (CellRange) absRange;
                                if (cellRange.getFirstRowIndex() <= sourceRowIndex && cellRange.getLastRowIndex() >= sourceRowIndex)
                                    destRef.zzaInternal(absRangeReference.zzaInternal(new CellRange(
                                            zzeInternal(), newRowIndex, cellRange.getFirstColumnIndex(),
                                            newRowIndex + rowCount - 1, cellRange.getLastColumnIndex())));
                            } else if (absRange instanceof ExcelCell) {
                                ExcelCell sourceCell = (ExcelCell) absRange;
                                if (sourceCell.getRow().getIndex() == sourceRowIndex) {
                                    destRef.zzaInternal(absRangeReference.zzaInternal(new CellRange(
                                            zzeInternal(), newRowIndex, sourceCell.getColumn().getIndex(),
                                            newRowIndex + rowCount - 1, sourceCell.getColumn().getIndex())));
                                }
                            }
                        }
                        break;
                }
            }

            if (destRef.zzaInternal() > 0) {
                // CellRanges found, now copy them over.
                if (sameSheet) {
                    // Update original rule
                    sourceConditionalFormatRule.setAppliesTo(sourceConditionalFormatRule.getAppliesTo() + " " + destRef.zzaInternal(' '));
                } else {
                    // Clone to another worksheet.
                    ConditionalFormatRule destinationConditionalFormatRule = ConditionalFormatRule.zzaInternal(zzeInternal().getConditionalFormatting(), sourceConditionalFormatRule);
                    destinationConditionalFormatRule.setAppliesTo(destRef.zzaInternal(' '));
                    zzeInternal().getConditionalFormatting().zzaInternal(destinationConditionalFormatRule);
                }
            }
        }
    }

    private void extendConditionalFormatRanges(int newRowIndex, int rowCount, int firstColumnIndex, int columnCount) {
        // Row 0 has no row above it, so nothing is extended.
        if (newRowIndex == 0)
            return;

        CellRange changeRangeMetaEntry = new CellRange(
                zzeInternal(), newRowIndex - 1, firstColumnIndex,
                newRowIndex - 1, firstColumnIndex + columnCount - 1);

        for (ConditionalFormatRule conditionalFormat : zzeInternal().getConditionalFormatting()) {
            for (zzf reference : zzh.zzaInternal(zzeInternal().getParent(),
                    conditionalFormat.getAppliesTo(), zzeInternal())) {
                if (reference.zzaInternal() == ExcelReferenceType.ABSTRACT_RANGE) {
                    if (reference.zzbInternal() instanceof AbstractRange) {
                        CellRange range = ((AbstractRange) reference.zzbInternal()).zzdInternal();
                        // An overlapping range extends the rule over the inserted rows within the
                        // shared columns. A rule overlapping in several ranges gets one appended
                        // range for each.
                        if (range != null && range.overlaps(changeRangeMetaEntry)) {
                            // Extend range.
                            conditionalFormat.setAppliesTo(conditionalFormat.getAppliesTo() + ' ' + new CellRange(
                                    zzeInternal(), newRowIndex, Math.max(firstColumnIndex, range.getFirstColumnIndex()),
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
        for (zzan range : zzeInternal().zzgInternal().zzaInternal()) {
            if (range.getLastRowIndex() >= index
                    && zzaw.zzaInternal(
                    range.getFirstColumnIndex(), range.getWidth(),
                    columnIndex, columnCount)) {
                throw new IllegalStateException("Cannot split merged range.");
            }
        }

        for (Table table : zzeInternal().getTables()) {
            if (table.getRange().getLastRowIndex() >= index
                    && zzaw.zzaInternal(
                    table.getRange().getFirstColumnIndex(), table.getRange().getWidth(),
                    columnIndex, columnCount)) {
                throw new IllegalStateException("Cannot split table.");
            }
        }
    }


    private Iterable<Table> getTablesAffectedByRemoval(int firstRowIndex, int lastRowIndex) {
        List<Table> tablesWithTotalsRow = new ArrayList<>();

        for (Table table : zzeInternal().getTables()) {
            // Tables for which zzaw.zzbInternal holds over the removed band skip these checks, so
            // removing a table's full range is allowed. Otherwise, removing the header row or the
            // whole data range throws. Removing only the totals row is recorded for adjustment
            // after removal.
            if (CellRange.zzcInternal(firstRowIndex, lastRowIndex, table.getRange().getFirstRowIndex(),
                    table.getRange().getLastRowIndex())
                    && !zzaw.zzbInternal(table.getRange().getFirstRowIndex(), table.getRange().getHeight(),
                    firstRowIndex, lastRowIndex - firstRowIndex + 1)) {
                // Removed range is not complete table range.
                if (CellRange.zzcInternal(firstRowIndex, lastRowIndex, table.getRange().getFirstRowIndex(),
                        table.getRange().getFirstRowIndex()))
                    throw new IllegalStateException("Cannot remove header row on table '" + table.getName() + "'.");
                else if (zzaw.zzbInternal(table.getDataRange().getFirstRowIndex(), table.getDataRange().getHeight(),
                        firstRowIndex, lastRowIndex - firstRowIndex + 1))
                    throw new IllegalStateException("Cannot remove all rows on table '" + table.getName() + "'.");
                else if (table.hasTotalsRow()
                        && CellRange.zzcInternal(firstRowIndex, lastRowIndex, table.getRange().getLastRowIndex(),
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
    public void zzgInternal(int rowIndex, int columnIndex, int columnCount, int rowCount) {
        zzbInternal(rowIndex);
        ExcelColumnCollection.zzbInternal(columnIndex);

        // Validate if the new height exceeds the limit.
        if (rowCount >= zzaInternal())
            throw new IllegalArgumentException("Insert height exceeds the row limit (" + com.miretia.internal.core.zzo.zzaInternal(zzaInternal(), Locale.ROOT) + ").");

        // Don't allow any split in merged cells or tables.
        checkNotSplit(rowIndex, columnIndex, columnCount);

        // Make sure there's place for inserted cell block.
        int maxColumnsInRows = zzhInternal().size() - rowIndex
                - zzaw.zzaInternal(
                zzhInternal(), rowIndex, zzhInternal().size() - rowIndex,
                p -> p == null || zzaw.zzaInternal(((zzac) p).zzgInternal(), columnIndex, columnCount));

        // Null rows are appended at the end so the downward shift has target entries. The count
        // subtracts the rows from rowIndex on that fail the predicate.
        for (int i = rowCount - maxColumnsInRows; i > 0; --i) {
            zzhInternal().add(null);
        }

        // Going bottom-up moves each row's block before that row is itself overwritten, as in an
        // overlapping array copy. Pairs where both rows are null are skipped, and a target row is
        // created on demand.
        for (int i = zzhInternal().size() - rowCount - 1; i >= rowIndex; i--) {
            if (zzhInternal().get(i) == null && zzhInternal().get(i + rowCount) == null)
                continue;

            zzac rowFrom = (zzac) zzhInternal().get(i);
            zzac rowTo = (zzac) zzhInternal().get(i + rowCount);

            if (rowTo == null) {
                rowTo = new zzac();
                zzhInternal().set(i + rowCount, rowTo);
            }

            if (rowFrom == null) {
                zzaw.zzbInternal(rowTo.zzgInternal(), columnIndex, columnCount);
            } else {
                zzaw.zzaInternal(rowFrom.zzgInternal(), rowTo.zzgInternal(), columnIndex, columnCount);
            }
        }

        // Row above the inserted block.
        zzac headerRow = rowIndex > 0 && rowIndex - 1 < zzhInternal().size()
                ? (zzac) zzhInternal().get(rowIndex - 1) : null;
        if (headerRow != null) {
            // -1 means no block column has a cell above. In that case the inserted rows are not
            // filled.
            int targetColumn = -1; // Last column of the block that has a cell in the row above.

            // Copy of the row above the inserted block.
            zzac fakeRow = new zzac(zzeInternal(), zzeInternal(), headerRow);

            // Clear comments, content and hyperlinks of the copied cells.
            for (int column = 0; column < columnCount && columnIndex + column < fakeRow.zzgInternal().size(); column++) {
                zzp cell = (zzp) fakeRow.zzgInternal().get(columnIndex + column);
                if (cell != null) {
                    cell.zzaInternal(zzeInternal(),
                            EnumSet.of(ClearOptions.COMMENT, ClearOptions.CONTENT, ClearOptions.HYPERLINK));
                    targetColumn = columnIndex + column;
                }
            }
            // Fill the inserted rows with the cleared copies.
            if (targetColumn >= 0)
                for (int maxRowCount = 0; maxRowCount < rowCount && rowIndex + maxRowCount < zzhInternal().size(); maxRowCount++) {
                    zzac row2 = (zzac) zzhInternal().get(rowIndex + maxRowCount);
                    if (row2 == null)
                        zzhInternal().set(rowIndex + maxRowCount, row2 = new zzac());

                    // Allocate the row.
                    while (row2.zzgInternal().size() <= targetColumn)
                        row2.zzgInternal().add(null);

                    for (int j = columnIndex; j <= targetColumn; j++)
                        row2.zzgInternal().set(j, fakeRow.zzgInternal().get(j) == null ? null :
                                ((zzp) fakeRow.zzgInternal().get(j)).zzaInternal(zzeInternal(), zzeInternal()));
                }
        } else {
            // Without a row above, the block columns of the inserted rows that exist are handled
            // by zzaw.zzbInternal.
            for (int row = 0; row < rowCount && rowIndex + row < zzhInternal().size(); row++) {
                if (zzhInternal().get(rowIndex + row) != null) {
                    zzaw.zzbInternal(((zzac) zzhInternal().get(rowIndex + row)).zzgInternal(), columnIndex, columnCount);
                }
            }
        }

        // The sign of the count encodes the direction: positive here, and -rowCount on block
        // removal.
        zziInternal(rowIndex, rowCount, columnIndex, columnCount);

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
    public void zzhInternal(int rowIndex, int firstColumnIndex, int columnCount, int rowCount) {
        zzbInternal(rowIndex);
        ExcelColumnCollection.zzbInternal(firstColumnIndex);

        // Don't allow any split in merged cells or tables.
        checkNotSplit(rowIndex, firstColumnIndex, columnCount);

        // Shift cells of the block up.
        for (int i = rowIndex; i < zzhInternal().size() - rowCount; i++) {
            if (zzhInternal().get(i + rowCount) == null && zzhInternal().get(i) == null)
                continue;

            zzac rowFrom = (zzac) zzhInternal().get(i + rowCount);
            zzac rowTo = (zzac) zzhInternal().get(i);

            if (rowTo == null) {
                rowTo = new zzac();
                zzhInternal().set(i, rowTo);
            }

            if (rowFrom == null) {
                zzaw.zzbInternal(rowTo.zzgInternal(), firstColumnIndex, columnCount);
            } else {
                zzaw.zzaInternal(rowFrom.zzgInternal(), rowTo.zzgInternal(), firstColumnIndex, columnCount);
            }
        }

        // This is the number of trailing rows whose block cells are cleared after the shift. For
        // example, size 10, rowIndex 2 and rowCount 3 give min(3, 8) = 3, and size 5, rowIndex 2
        // and rowCount 4 give min(4, 3) = 3. When the block starts past the list the value is not
        // positive and the loop does nothing.
        int rowsToDelete = Math.min(rowCount, zzhInternal().size() - rowIndex);

        // Deleting rows - contracting the row block
        for (int i = rowsToDelete; i > 0; i--) {
            zzac row = (zzac) zzhInternal().get(zzhInternal().size() - i);
            if (row != null) {
                zzaw.zzbInternal(row.zzgInternal(), firstColumnIndex, columnCount);
            }
        }

        // The negative count marks a removal, matching the offsetRowCount < 0 branches of the
        // adjusters.
        zziInternal(rowIndex, -rowCount, firstColumnIndex, columnCount);
    }


    /**
     * Adjusts merged ranges that start above the inserted rows and end at or below them.
     *
     * @param rowIndex Zero-based index of the first inserted row
     * @param rowCount Number of inserted rows
     */
    private void adjustMergedRanges(int rowIndex, int rowCount) {
        for (zzan mergedRange : zzeInternal().zzgInternal().zzaInternal()) {
            // Only merged ranges straddling the inserted band, starting above it and ending below
            // it, are adjusted. For example, rows 3..9 with 2 rows inserted at 5 qualify.
            if (mergedRange.getFirstRowIndex() < rowIndex && mergedRange.getLastRowIndex() >= rowIndex + rowCount) {
                mergedRange.zzgInternal(rowIndex, rowCount);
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
        zza_2 ctx = null;
        Map<com.miretia.spreadsheet.internal.zza_2, Void> isCalculated = new HashMap<>();

        // 16383 is the last zero-based column index, so whole rows of the inserted band are
        // scanned.
        for (ExcelCell cell : zzeInternal().getCells().getSubrangeAbsolute(rowIndex, 0, rowIndex + rowCount - 1, 16383).zzkInternal()) {
            com.miretia.spreadsheet.internal.zza_2 expr = cell.zzmInternal();

            if (expr != null && !isCalculated.containsKey(expr)) {
                if (ctx == null)
                    ctx = new zza_2(cell);
                else
                    ctx.zzaInternal(cell);

                expr.zzaInternal(ctx, expr2 -> {
                    if (expr2.zzbInternal() == ExpressionType.REFERENCE) {
                        com.miretia.spreadsheet.internal.calculationengine.zza.zzb ex = (com.miretia.spreadsheet.internal.calculationengine.zza.zzb) expr2;
                        zzf referenceElem = ex.zzaInternal();

                        switch (referenceElem.zzaInternal()) {
                            case ABSTRACT_RANGE:
                                zza rangeRef2 = (zza) referenceElem;
                                if (rangeRef2.zzcInternal() == zzeInternal()) {
                                    // The shift for each reference is the cell's row minus the
                                    // source row. For example, a cell on row 3 copied from source
                                    // row 8 gets -5.
                                    return rangeRef2.zzaInternal(cell.getRow().getIndex() - sourceRowIndex, true);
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
        return com.miretia.internal.core.zzag.zznInternal(rowName, Locale.ROOT) - 1;
    }

    /**
     * Converts zero-based row index to Excel row name.
     *
     * @param rowIndex Row index to convert.
     * @return Row name.
     */
    public static String rowIndexToName(int rowIndex) {
        // Index 0 maps to "1". Formatting uses Locale.ROOT.
        return com.miretia.internal.core.zzo.zzaInternal(rowIndex + 1, Locale.ROOT);
    }

    public static void zzbInternal(int rowIndex) {
        if (rowIndex < 0)
            throw new IndexOutOfBoundsException(
                    "Illegal index argument: " + rowIndex + ". Row index can't be negative.");

        // This repeats the limit returned by zzaInternal(). Valid indexes are 0..1048575.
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
        Map<CellRange, Void> set = com.miretia.internal.core.collections.zze.zzaInternal(new com.miretia.internal.core.zza.zzc(), CellRange.class);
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
    private static boolean isWithinColumns(zza rangeReference, int offsetColumn, int offsetColumnCount) {
        // References that are not a CellRange pass without a column check.
        Object rangeRef2 = rangeReference.zzbInternal();
        CellRange rangeRef3 = rangeRef2 instanceof CellRange ? (CellRange) rangeRef2 : null;

        return rangeRef3 == null || zzaw.zzbInternal(
                rangeRef3.getFirstColumnIndex(), rangeRef3.getWidth(),
                offsetColumn, offsetColumnCount);
    }
}
