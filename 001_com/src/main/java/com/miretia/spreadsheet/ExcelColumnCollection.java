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
import com.miretia.spreadsheet.internal.zzan;
import com.miretia.spreadsheet.internal.zzao;
import com.miretia.spreadsheet.internal.zzaw;
import com.miretia.spreadsheet.tables.Table;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

public final class ExcelColumnCollection extends ExcelRowColumnCollectionBaseGeneric<ExcelColumn>
{
    ExcelColumnCollection(ExcelWorksheet parent)
    {
        super(parent);
    }

    // Copies the column elements of another collection into this one.
    ExcelColumnCollection(ExcelWorksheet parent, ExcelColumnCollection sourceColumns)
    {
        super(parent);
        zzcInternal(sourceColumns.zzcInternal());

        // Null elements stay null. The others are copied with this collection's zzeInternal() as
        // owner, keeping positions one to one.
        for (com.miretia.spreadsheet.internal.zzt t : sourceColumns.zzhInternal())
        {
            com.miretia.spreadsheet.internal.zzs sourceElement = (com.miretia.spreadsheet.internal.zzs) t;
            zzhInternal().add(sourceElement != null ? new com.miretia.spreadsheet.internal.zzs(zzeInternal(), sourceElement) : null);
        }
    }

    @Override
    public int zzaInternal() {
        // Column limit; valid indexes are 0..16383, as checked by zzbInternal(int).
        return 16384;
    }

    //region Public methods

    @Override
    public ExcelColumn get(int index)
    {
        zzbInternal(index);
        return ExcelColumn.zzaInternal(zzeInternal(), index);
    }

    public void remove(int columnIndex)
    {
        remove(columnIndex, 1);
    }

    public void remove(int columnIndex, int columnCount)
    {
        if (columnIndex < 0)
            throw new IllegalArgumentException("Illegal columnIndex argument: " + columnIndex + ". Must be greater or equal to 0.");
        if (columnCount < 0)
            throw new IllegalArgumentException("Illegal columnCount argument: " + columnCount + ". Must be greater or equal to 0.");

        for (ExcelRow row : zzeInternal().getRows())
            for (int i = 0; i < columnCount; i++)
                row.getAllocatedCells().zzaInternal(columnIndex);

        // Row cells are handled before the column list itself is changed.
        zzcInternal(columnIndex, columnCount);
    }

    public void insertEmpty(int columnIndex)
    {
        insertEmpty(columnIndex, 1);
    }

    public void insertEmpty(int columnIndex, int columnCount)
    {
        if (columnIndex < 0)
            throw new IllegalArgumentException("Illegal columnIndex argument: " + columnIndex + ". Must be greater or equal to 0.");
        if (columnCount < 0)
            throw new IllegalArgumentException("Illegal columnCount argument: " + columnCount + ". Must be greater or equal to 0.");

        // The column left of the insertion point is the source. At column 0 there is none, so null
        // is passed.
        ExcelColumn sourceColumn = columnIndex > 0 ? get(columnIndex - 1) : null;

        for (ExcelRow row : zzeInternal().getRows())
        {
            ExcelCellCollection cells = row.getAllocatedCells();
            ExcelCell sourceCell = null;

            // Rows whose allocated cells stop before the source column pass a null source cell.
            if (sourceColumn != null && cells.size() > sourceColumn.getIndex())
                sourceCell = cells.get(sourceColumn.getIndex());

            cells.zzaInternal(columnIndex, columnCount, sourceCell, true);
        }

        // True marks an empty insert, so only the source column's style carries over.
        zzaInternal(columnIndex, columnCount, sourceColumn, true);
    }

    public void insertCopy(int columnIndex, ExcelColumn sourceColumn)
    {
        insertCopy(columnIndex, 1, sourceColumn);
    }

    public void insertCopy(int columnIndex, int columnCount, ExcelColumn sourceColumn)
    {
        if (columnIndex < 0)
            throw new IllegalArgumentException("Illegal columnIndex argument: " + columnIndex + ". Must be greater or equal to 0.");
        if (columnCount < 0)
            throw new IllegalArgumentException("Illegal columnCount argument: " + columnCount + ". Must be greater or equal to 0.");
        if (sourceColumn == null)
            throw new NullPointerException("sourceColumn");

        // False marks a copy, so merges, validations, conditional formats and formula references
        // follow the source column.
        zzaInternal(columnIndex, columnCount, sourceColumn, false);
    }

    // Copies the source column's cells into the new columns, after the insert has shifted the
    // references, as the row copy does.
    private void copyCells(int columnIndex, int columnCount, ExcelColumn sourceColumn)
    {
        ExcelRowCollection srcRows = sourceColumn.zzlInternal().getRows();
        ExcelRowCollection destRows = zzeInternal().getRows();

        // Walks the larger of the two row counts, so rows present in only one of the worksheets
        // are included.
        int count = destRows.size() > srcRows.size() ? destRows.size() : srcRows.size();

        for (int i = 0; i < count; i++)
        {
            ExcelCellCollection cells = srcRows.get(i).getAllocatedCells();
            ExcelCell sourceCell = null;

            // A row whose allocated cells stop before the source column passes a null source cell.
            if (cells.size() > sourceColumn.getIndex())
                sourceCell = cells.get(sourceColumn.getIndex());

            destRows.get(i).getAllocatedCells().zzaInternal(columnIndex, columnCount, sourceCell, false);
        }
    }

    //endregion Public methods


    @Override
    protected void zzaInternal(int item)
    {
        zzbInternal(item);
        super.zzaInternal(item);
    }

    @Override
    protected int zzaInternal(String name)
    {
        return columnNameToIndex(name);
    }

    @Override
    protected void zzaInternal(int sheetIndex, int sheetCount, int rowIndex, int offset)
    {
        zzao oldCollection = zzeInternal().zzgInternal();
        zzao newCollection = new zzao();

        for (zzan cellRange : oldCollection.zzaInternal())
        {
            cellRange.zzbInternal(sheetIndex, sheetCount, rowIndex, offset);
            // Ranges left with no width after the shift are dropped from the rebuilt collection.
            if (cellRange.getWidth() >= 1)
                newCollection.zzaInternal(cellRange);
        }

        zzeInternal().zzaInternal(newCollection);
    }

    @Override
    protected void zzbInternal(int sheetIndex, int sheetCount, int rowIndex, int offset)
    {
        for (DefinedName dn : zzeInternal().getParent().getDefinedNames())
        {
            // The Print_Titles built-in defined name is skipped.
            if ("_xlnm.Print_Titles".equals(dn.getName()))
                continue;

            zzh eRBLocals = dn.zzaInternal();

            for (int i = 0; i < eRBLocals.zzaInternal(); i++)
            {
                zzf er = eRBLocals.zzaInternal(i);

                switch (er.zzaInternal())
                {
                    case ABSTRACT_RANGE:
                        zza erR = (zza)er;
                        // Only ranges on this worksheet that pass isInRowRange are shifted.
                        if (erR.zzcInternal() == zzeInternal() && isInRowRange(erR, rowIndex, offset))
                            erR.zzbInternal(sheetIndex, sheetCount, rowIndex, offset);
                        break;
                }
            }
        }
    }

    @Override
    protected void zzcInternal(int sheetIndex, int sheetCount, int rowIndex, int offset)
    {
        zza_2 referenceFormulaContext = null;
        HashMap<com.miretia.spreadsheet.internal.zza_2, Object> checkedFormulas = new HashMap<com.miretia.spreadsheet.internal.zza_2, Object>();

        for (ExcelWorksheet worksheet : zzeInternal().zzfInternal())
        {
            for (ExcelCell cell : worksheet.getCells().zzkInternal())
            {
                com.miretia.spreadsheet.internal.zza_2 formula = cell.zzmInternal();
                // A formula already handled through another cell is skipped, so its references are
                // shifted once. References to this worksheet from every worksheet returned by
                // zzfInternal are updated.
                if (formula == null || checkedFormulas.containsKey(formula)) continue;

                if (referenceFormulaContext == null)
                {
                    referenceFormulaContext = new zza_2(cell);
                } else
                {
                    referenceFormulaContext.zzbInternal(cell);
                    referenceFormulaContext.zzaInternal(cell);
                }

                formula.zzaInternal(referenceFormulaContext, node ->
                {
                    if (node.zzbInternal() == ExpressionType.REFERENCE)
                    {
                        zzf er = ((com.miretia.spreadsheet.internal.calculationengine.zza.zzb) node).zzaInternal();

                        switch (er.zzaInternal())
                        {
                            case ABSTRACT_RANGE:
                                zza erR = (zza) er;
                                if (erR.zzcInternal() == zzeInternal())
                                    return erR.zzbInternal(sheetIndex, sheetCount, rowIndex, offset);
                                break;
                        }
                    }
                    return false;
                });

                checkedFormulas.put(formula, null);
            }
        }
    }

    @Override
    protected void zzaInternal(int rowIndex, int rowCount)
    {
        VerticalPageBreakCollection oldPageBreaks = zzeInternal().zzbInternal;
        VerticalPageBreakCollection newPageBreaks = new VerticalPageBreakCollection();

        for (VerticalPageBreak pageBreak : oldPageBreaks)
        {
            if (pageBreak.zzaInternal(rowIndex, rowCount))
                newPageBreaks.zzaInternal(pageBreak);
        }

        zzeInternal().zzbInternal = newPageBreaks;
    }

    @Override
    protected void zzdInternal(int sheetIndex, int sheetCount, int rowIndex, int offset)
    {
        if (sheetCount > 0)
        {
            for (Table table : zzeInternal().getTables())
                table.zzaInternal(sheetIndex, sheetCount, rowIndex, offset);
        }
        else if (sheetCount < 0)
        {
            // Counts down because tables are removed by index inside the loop. With sheetCount 0
            // no table is touched.
            for (int i = zzeInternal().getTables().size() - 1; i >= 0; i--)
            {
                Table table = zzeInternal().getTables().get(i);

                if (zzaw.zzbInternal(table.getRange().getFirstColumnIndex(), table.getRange().getWidth(), sheetIndex, -sheetCount))
                    zzeInternal().getTables().zzaInternal(i);
                else
                    table.zzaInternal(sheetIndex, sheetCount, rowIndex, offset);
            }
        }
    }

    @Override
    protected void zzeInternal(int sheetIndex, int sheetCount, int rowIndex, int offset)
    {
        DataValidationCollection oldCollection = zzeInternal().getDataValidations();
        // With no validations there is nothing to rebuild, and the worksheet keeps its current
        // collection.
        if (oldCollection.size() == 0) return;

        DataValidationCollection newCollection = DataValidationCollection.zzdInternal();
        newCollection.zzaInternal(oldCollection.zzaInternal());
        newCollection.zzaInternal(oldCollection.zzbInternal());
        newCollection.zzbInternal(oldCollection.zzcInternal());

        for (DataValidation dv : oldCollection)
        {
            // Counts down so that removing a range does not skip the next one. Ranges left with
            // zero width are removed.
            for (int j = dv.getCellRanges().size() - 1; j >= 0; j--)
            {
                CellRange range = dv.getCellRanges().get(j);
                // Merged ranges, and ranges lying wholly left of sheetIndex, keep their position.
                if (!range.isMerged() && !range.zzjInternal() && range.getLastColumnIndex() >= sheetIndex)
                    range.zzbInternal(sheetIndex, sheetCount, rowIndex, offset);

                if (range.getWidth() == 0)
                    dv.getCellRanges().remove(j);

            }

            // A validation left with no ranges is not carried into the new collection.
            if (dv.getCellRanges().size() > 0)
                newCollection.zzaInternal(dv);
        }

        zzeInternal().zzaInternal(newCollection);
    }

    @Override
    protected void zzfInternal(int sheetIndex, int sheetCount, int rowIndex, int offset)
    {
        ConditionalFormatRuleCollection conditionalFormatting = zzeInternal().getConditionalFormatting();
        if (conditionalFormatting.size() == 0) return;

        zza_2 referenceFormulaContext = new zza_2(zzeInternal().getCells().get(0));

        // Counts down because a rule whose applies-to list becomes empty is removed by index.
        for (int i = conditionalFormatting.size() - 1; i >= 0; i--)
        {
            ConditionalFormatRule cf = conditionalFormatting.get(i);

            if (cf.getCondition() instanceof FormulaCondition)
            {
                FormulaCondition condition = (FormulaCondition)cf.getCondition();

                //Update formulas.
                String oldCondition;
                // The formula is parsed with a leading '='. The '=' is stripped again before the
                // text is stored.
                if (!condition.getFormula().startsWith("="))
                    oldCondition = "=" + condition.getFormula();
                else
                    oldCondition = condition.getFormula();

                com.miretia.spreadsheet.internal.zza_2 formula = new com.miretia.spreadsheet.internal.zza_2(zzeInternal(), oldCondition);

                formula.zzaInternal(referenceFormulaContext, node ->
                {
                    if (node.zzbInternal() == ExpressionType.REFERENCE)
                    {
                        zzf er = ((com.miretia.spreadsheet.internal.calculationengine.zza.zzb) node).zzaInternal();

                        switch (er.zzaInternal())
                        {
                            case ABSTRACT_RANGE:
                                zza erR = (zza)er;
                                if (erR.zzcInternal() == zzeInternal())
                                    return erR.zzbInternal(sheetIndex, sheetCount, rowIndex, offset);
                                break;
                        }
                    }
                    return false;
                });

                String newCondition = formula.zzbInternal();

                if (!com.miretia.internal.core.zzaw.zzaInternal(oldCondition, newCondition))
                {
                    if (newCondition.startsWith("="))
                        newCondition = newCondition.substring(1);

                    condition.setFormula(newCondition);
                }
            }

            // Update applies to range.

            zzh erA = zzh.zzaInternal(zzeInternal().getParent(), cf.getAppliesTo(), zzeInternal());

            boolean rangeUpdated = false;
            for (int i2 = erA.zzaInternal() - 1; i2 >= 0; i2--)
            {
                zzf er = erA.zzaInternal(i2);

                switch (er.zzaInternal())
                {
                    case ABSTRACT_RANGE:
                        zza erR = (zza) er;
                        if (erR.zzbInternal(sheetIndex, sheetCount, rowIndex, offset))
                        {
                            rangeUpdated = true;
                            // A reference changed by the shift that now points at an
                            // ExcelWorksheet is removed from the list.
                            if (erR.zzbInternal() instanceof ExcelWorksheet)
                                erA.zzbInternal(i2);
                        }
                        break;
                }
            }

            // The applies-to text is rewritten only when some reference changed. If none remain,
            // the whole rule is removed.
            if (rangeUpdated)
            {
                if (erA.zzaInternal() > 0)
                    cf.setAppliesTo(erA.zzaInternal(' '));
                else
                    conditionalFormatting.remove(i);
            }
        }
    }

    @Override
    public zzar<ExcelRowColumnCollectionBaseGeneric.DrawingPositionIndexes> zzaInternal(ExcelDrawingPosition sourcePosition, int sheetIndex, int sheetCount)
    {
        AnchorCell from = sourcePosition.getFrom();
        AnchorCell to = sourcePosition.getTo();

        DrawingPositionIndexes indexes = ExcelRowColumnCollectionBaseGeneric.DrawingPositionIndexes.zzaInternal(
                from.getColumn().getIndex(), from.getColumnOffset(),
                to.getColumn().getIndex(), to.getColumnOffset());
        return zzaw.zzbInternal(from.getRow().getIndex(), to.getRow().getIndex() - from.getRow().getIndex() + 1, sheetIndex, sheetCount) ? zzar.zzaInternal(indexes) : zzar.zzbInternal(indexes);
    }

    @Override
    public void zzaInternal(ExcelDrawingPosition position, int fromIndex, long fromOffset, int toIndex, long toOffset)
    {
        AnchorCell fromCell = position.getFrom();
        AnchorCell toCell = position.getTo();

        fromCell.setColumn(get(fromIndex));
        fromCell.setColumnOffset(fromOffset);

        toCell.setColumn(get(toIndex));
        toCell.setColumnOffset(toOffset);
    }

    @Override
    protected Iterable<ExcelColumn> zzbInternal()
    {
        // A new zzp iterator is created for every iteration, so the Iterable can be walked more
        // than once.
        return () -> new zzp(this);
    }

    /**
     * Here sheetIndex is the first inserted column and sheetCount is how many are inserted. With
     * newColumn true, only the style of sourceColumn is carried over. With false, its
     * single-column merges, data validations and conditional formats are copied too, and formulas
     * in the new columns are re-targeted.
     */
    public void zzaInternal(int sheetIndex, int sheetCount, ExcelColumn sourceColumn, boolean newColumn)
    {
        // The source column's one-column merged ranges are collected before any column is
        // inserted.
        ArrayList<zzan> sourceColumnRanges = new ArrayList<zzan>();
        if (!newColumn)
        {
            assert sourceColumn != null;

            for (zzan r : sourceColumn.zzlInternal().zzgInternal().zzaInternal())
                if (r.getFirstColumnIndex() == sourceColumn.getIndex() && r.getLastColumnIndex() == sourceColumn.getIndex())
                    sourceColumnRanges.add(r);
        }

        // The overriding zzaInternal(int) range-checks first, so an index outside 0..16383 throws
        // IndexOutOfBoundsException before the list changes.
        zzaInternal(sheetIndex);
        zzdInternal(sheetIndex, sheetCount);
        if (!newColumn)
            copyCells(sheetIndex, sheetCount, sourceColumn);

        // Every item is added at sheetIndex, pushing the ones added before it to the right.
        // Counting down therefore leaves the item built for i at column sheetIndex + i, the same
        // column its merged ranges are re-created on.
        for (int i = sheetCount - 1; i >= 0; i--)
        {
            com.miretia.spreadsheet.internal.zzs newItem;

            if (sourceColumn != null && sourceColumn.zzkInternal().zzcInternal() != null)
            {
                com.miretia.spreadsheet.internal.zzs sourceItem = (com.miretia.spreadsheet.internal.zzs) sourceColumn.zzkInternal().zzcInternal();

                if (!newColumn)
                {
                    newItem = new com.miretia.spreadsheet.internal.zzs(zzeInternal(), sourceItem);

                    // A full-height range over rows 0..1048575 of the new column. Each collected
                    // source merge is re-created there with the same rows.
                    CellRange r = CellRange.zzaInternal(zzeInternal(), 0, sheetIndex + i, 1048575, sheetIndex + i);
                    for (zzan srcRange : sourceColumnRanges)
                        r.getSubrangeAbsolute(srcRange.getFirstRowIndex(), sheetIndex + i, srcRange.getLastRowIndex(), sheetIndex + i).setMerged(true);
                }
                else
                {
                    newItem = new com.miretia.spreadsheet.internal.zzs();
                    newItem.zzaInternal(zzeInternal().getParent().getStyles().zzaInternal(sourceItem.zzbInternal(), true));

                    if (!sourceItem.zzaInternal())
                        newItem.zzaInternal(sourceItem.zzaInternal(sourceColumn.zzlInternal()));
                }
            }
            else
                newItem = null;

            zzhInternal().add(sheetIndex, newItem);
        }

        // Merged ranges that begin left of the inserted block and end at or after its end are
        // passed to zzhInternal with the block.
        expandMergedRanges(sheetIndex, sheetCount);

        if (!newColumn)
        {
            assert sourceColumn != null;
            if (sourceColumn != null)
                updateFormulaReferences(sheetIndex, sheetCount, sourceColumn.getIndex() + (sourceColumn.zzlInternal() == zzeInternal() && sourceColumn.getIndex() >= sheetIndex ? sheetCount : 0));
        }

        if (sourceColumn != null && !newColumn)
        {
            updateDataValidationsForColumn(sheetIndex, sheetCount, sourceColumn);
            addConditionalFormatsForColumn(sheetIndex, sheetCount, sourceColumn);
        }

        zzdInternal(zzdInternal() + 1);
    }

    private void updateDataValidationsForColumn(int sheetIndex, int sheetCount, ExcelColumn sourceColumn)
    {
        boolean sameSheet = sourceColumn.zzlInternal() == zzeInternal();
        // The same shift is applied only when the source lies on this worksheet. On another
        // worksheet its index did not move.
        int effectiveColumnIndex = sourceColumn.getIndex() + (sameSheet && sheetIndex <= sourceColumn.getIndex() ? sheetCount : 0);

        for (DataValidation dv : sourceColumn.zzlInternal().getDataValidations())
        {
            CellRangeCollection newRanges = CellRangeCollection.zzaInternal();

            for (CellRange zoneRange : dv.getCellRanges())
            {
                if (zoneRange.getFirstColumnIndex() <= effectiveColumnIndex && zoneRange.getLastColumnIndex() >= effectiveColumnIndex)
                    newRanges.zzaInternal(new CellRange(zzeInternal(), zoneRange.getFirstRowIndex(), sheetIndex, zoneRange.getLastRowIndex(), sheetIndex + sheetCount - 1));
            }

            if (newRanges.size() > 0)
            {
                DataValidation newDV = null;
                // For a source on this worksheet, the existing validation gains the new ranges.
                // Otherwise a copy with its ranges cleared is added here and given only the new
                // ranges.
                if (sameSheet)
                    newDV = dv;
                else
                {
                    newDV = new DataValidation(dv, zzeInternal());
                    newDV.getCellRanges().clear();
                    zzeInternal().getDataValidations().zzaInternal(newDV);
                }

                for (CellRange newRange : newRanges)
                    newDV.getCellRanges().zzaInternal(newRange);
            }
        }
    }

    /**
     * Extends every validation that overlaps the column left of the insertion into the inserted
     * block, clipped to the inserted rows. Example: a validation on rows 2..10 of column 4, with 3
     * columns inserted at column 5 over rows 5..7, gains rows 5..7 of columns 5..7.
     */
    private void insertDataValidationRows(int columnIndex, int columnCount, int startRow, int rowCount)
    {
        // Column 0 has no column to its left, so there is nothing to extend.
        if (columnIndex == 0) return;

        CellRange sourceRange = new CellRange(zzeInternal(), startRow, columnIndex - 1, startRow + rowCount - 1, columnIndex - 1);

        for (DataValidation dv : zzeInternal().getDataValidations())
        {
            // A snapshot array is walked because new ranges are added to the same collection
            // inside the loop.
            for (Object item : dv.getCellRanges().toArray())
            {
                CellRange range = (CellRange) item;
                if (range.overlaps(sourceRange))
                    dv.getCellRanges().zzaInternal(new CellRange(zzeInternal(), Math.max(startRow, range.getFirstRowIndex()), columnIndex,
                                Math.min(startRow + rowCount - 1, range.getLastRowIndex()), columnIndex + columnCount - 1));
            }
        }
    }

    private void addConditionalFormatsForColumn(int sheetIndex, int sheetCount, ExcelColumn sourceColumn)
    {
        boolean sameSheet = sourceColumn.zzlInternal() == zzeInternal();
        int effectiveColumnIndex = sourceColumn.getIndex() + (sameSheet && sheetIndex <= sourceColumn.getIndex() ? sheetCount : 0);

        for (ConditionalFormatRule cf : sourceColumn.zzlInternal().getConditionalFormatting())
        {
            zzh newAppliesToRange = new zzh();

            for (zzf er : zzh.zzaInternal(sourceColumn.zzlInternal().getParent(), cf.getAppliesTo(), sourceColumn.zzlInternal()))
            {
                switch (er.zzaInternal())
                {
                    case ABSTRACT_RANGE:
                        zza erR = (zza) er;
                        Object reference = erR.zzbInternal();

                        if (reference instanceof AbstractRange)
                        {
                            AbstractRange range = (AbstractRange) reference;
                            if (range instanceof CellRange)
                            {
                                CellRange zoneRange = (CellRange) range;
                                // Ranges covering the shifted source column are mapped onto the
                                // inserted columns with the same rows. Single-cell references are
                                // handled below in the same way.
                                if (zoneRange.getFirstColumnIndex() <= effectiveColumnIndex && zoneRange.getLastColumnIndex() >= effectiveColumnIndex)
                                    newAppliesToRange.zzaInternal(erR.zzaInternal(new CellRange(zzeInternal(), zoneRange.getFirstRowIndex(), sheetIndex,
                                            zoneRange.getLastRowIndex(), sheetIndex + sheetCount - 1)));
                            }
                            else if (range instanceof ExcelCell)
                            {
                                ExcelCell cell = (ExcelCell) range;
                                if (cell.getColumn().getIndex() == effectiveColumnIndex)
                                    newAppliesToRange.zzaInternal(erR.zzaInternal(new CellRange(zzeInternal(), cell.getRow().getIndex(), sheetIndex,
                                            cell.getRow().getIndex(), sheetIndex + sheetCount - 1)));
                            }
                        }
                        break;
                }
            }

            if (newAppliesToRange.zzaInternal() > 0)
            {
                // For a source on this worksheet, the new ranges are appended to the existing
                // rule. From another worksheet, the rule is copied into this worksheet's
                // collection with only the new ranges.
                if (sameSheet)
                    cf.setAppliesTo(cf.getAppliesTo() + " " + newAppliesToRange.zzaInternal(' '));
                else
                {
                    ConditionalFormatRule newCF = ConditionalFormatRule.zzaInternal(zzeInternal().getConditionalFormatting(), cf);
                    newCF.setAppliesTo(newAppliesToRange.zzaInternal(' '));
                    zzeInternal().getConditionalFormatting().zzaInternal(newCF);
                }
            }
        }
    }

    /**
     * Works like insertDataValidationRows, but appends the new range names, separated by a space,
     * to each rule's applies-to text.
     */
    private void appendConditionalFormatRanges(int columnIndex, int columnCount, int startRow, int rowCount)
    {
        // Column 0 has no column to its left, so there is nothing to extend.
        if (columnIndex == 0) return;

        CellRange sourceRange = new CellRange(zzeInternal(), startRow, columnIndex - 1, startRow + rowCount - 1, columnIndex - 1);

        for (ConditionalFormatRule cf : zzeInternal().getConditionalFormatting())
        {
            for (zzf er : zzh.zzaInternal(zzeInternal().getParent(), cf.getAppliesTo(), zzeInternal()))
            {
                if (er.zzaInternal() == ExcelReferenceType.ABSTRACT_RANGE && er.zzbInternal() instanceof AbstractRange)
                {
                    CellRange range = ((AbstractRange) er.zzbInternal()).zzdInternal();
                    // References that give no CellRange here are ignored.
                    if (range != null && range.overlaps(sourceRange))
                        cf.setAppliesTo(cf.getAppliesTo() + ' ' + new CellRange(zzeInternal(), Math.max(startRow, range.getFirstRowIndex()), columnIndex,
                                    Math.min(startRow + rowCount - 1, range.getLastRowIndex()), columnIndex + columnCount - 1).getName());
                }
            }
        }
    }

    private void checkSplitNotAllowed(int columnIndex, int rowIndex, int rowCount)
    {
        for (zzan mergedRange : zzeInternal().zzgInternal().zzaInternal())
        {
            if (mergedRange.getLastColumnIndex() >= columnIndex
                    && zzaw.zzaInternal(mergedRange.getFirstRowIndex(), mergedRange.getHeight(), rowIndex, rowCount))
                throw new IllegalStateException("Cannot split merged range.");
        }

        // Check table intersections.
        for (Table table : zzeInternal().getTables())
        {
            if (table.getRange().getLastColumnIndex() >= columnIndex
                    && zzaw.zzaInternal(table.getRange().getFirstRowIndex(), table.getRange().getHeight(), rowIndex, rowCount))
                throw new IllegalStateException("Cannot split table '" + table.getName() + "'.");
        }
    }

    public void zzgInternal(int rowIndex, int lastVisibleColumn, int splitWidth, int splitHeight)
    {
        zzbInternal(lastVisibleColumn);
        ExcelRowCollection.zzbInternal(rowIndex);

        // The inserted width must stay below the 16384-column limit.
        if (splitWidth >= zzaInternal())
            throw new IllegalArgumentException("Insert width exceeds the column limit (" + com.miretia.internal.core.zzo.zzaInternal(zzaInternal(), Locale.ROOT) + ").");

        // Merged ranges and tables are checked before any row is touched, so this throw happens
        // with nothing yet moved.
        checkSplitNotAllowed(lastVisibleColumn, rowIndex, splitHeight);

        for (int i = 0; i < splitHeight && rowIndex + i < zzeInternal().getRows().zzhInternal().size(); i++)
        {
            com.miretia.spreadsheet.internal.zzac sourceElement = (com.miretia.spreadsheet.internal.zzac) zzeInternal().getRows().zzhInternal().get(rowIndex + i);

            if (sourceElement == null || zzaw.zzaInternal(sourceElement.zzgInternal(), lastVisibleColumn > 0 ? lastVisibleColumn - 1 : 0))
                continue;

            // With lastVisibleColumn 0, or no cell to its left, sourceCell is null and the
            // inserted slots are null.
            com.miretia.spreadsheet.internal.zzp sourceCell = lastVisibleColumn > 0 ? sourceElement.zzgInternal().get(lastVisibleColumn - 1) == null ? null : ((com.miretia.spreadsheet.internal.zzp)sourceElement.zzgInternal().get(lastVisibleColumn - 1))
                    .zzaInternal(zzeInternal(), zzeInternal()) : null;
            // Comment, content and hyperlink are cleared from the copy taken from the left
            // neighbour before it feeds the inserted slots.
            if (sourceCell != null)
                sourceCell.zzaInternal(zzeInternal(), EnumSet.of(ClearOptions.COMMENT, ClearOptions.CONTENT, ClearOptions.HYPERLINK));

            for (int j = 0; j < splitWidth; j++)
                sourceElement.zzgInternal().add(lastVisibleColumn, sourceCell == null ? null : sourceCell.zzaInternal(zzeInternal(), zzeInternal()));

            //Trim trailing nulls.
            while (sourceElement.zzgInternal().get(sourceElement.zzgInternal().size() - 1) == null)
                sourceElement.zzgInternal().remove(sourceElement.zzgInternal().size() - 1);
        }

        // After the cells move, validations and conditional formats on the column left of the band
        // are extended into the inserted columns.
        zziInternal(lastVisibleColumn, splitWidth, rowIndex, splitHeight);
        insertDataValidationRows(lastVisibleColumn, splitWidth, rowIndex, splitHeight);
        appendConditionalFormatRanges(lastVisibleColumn, splitWidth, rowIndex, splitHeight);
    }

    public void zzhInternal(int rowIndex, int lastVisibleColumn, int splitWidth, int splitHeight)
    {
        zzbInternal(lastVisibleColumn);
        ExcelRowCollection.zzbInternal(rowIndex);

        checkSplitNotAllowed(lastVisibleColumn, rowIndex, splitHeight);

        for (int i = 0; i < splitHeight && rowIndex + i < zzeInternal().getRows().zzhInternal().size(); i++)
        {
            if (zzeInternal().getRows().zzhInternal().get(rowIndex + i) == null) continue;

            com.miretia.spreadsheet.internal.zzac sourceElement = (com.miretia.spreadsheet.internal.zzac) zzeInternal().getRows().zzhInternal().get(rowIndex + i);
            // A row ending at or before lastVisibleColumn has nothing in the band to remove.
            if (lastVisibleColumn >= sourceElement.zzgInternal().size()) continue;

            // Removes at most the cells that exist. A row of 10 with lastVisibleColumn 8 and
            // splitWidth 5 loses 2.
            com.miretia.internal.core.collections.zzn.zzaInternal(sourceElement.zzgInternal(), lastVisibleColumn,
                    Math.min(sourceElement.zzgInternal().size() - lastVisibleColumn, splitWidth));
        }

        // The negative width tells zziInternal that columns were taken out, not inserted.
        zziInternal(lastVisibleColumn, -splitWidth, rowIndex, splitHeight);
    }

    private void updateFormulaReferences(int sheetIndex, int sheetCount, int offset)
    {
        zza_2 referenceFormulaContext = null;
        HashMap<com.miretia.spreadsheet.internal.zza_2, Object> checkedFormulas = new HashMap<com.miretia.spreadsheet.internal.zza_2, Object>();

        for (ExcelCell c : zzeInternal().getCells().getSubrangeAbsolute(0, sheetIndex,
                1048575, sheetIndex + sheetCount - 1).zzkInternal())
        {
            com.miretia.spreadsheet.internal.zza_2 formula = c.zzmInternal();

            // A formula object reached again through another cell is skipped, so its references
            // are shifted only once.
            if (formula == null || checkedFormulas.containsKey(formula)) continue;

            if (referenceFormulaContext == null)
            {
                referenceFormulaContext = new zza_2(c);
            } else
                referenceFormulaContext.zzaInternal(c);

            formula.zzaInternal(referenceFormulaContext, node ->
            {
                if (node.zzbInternal() == ExpressionType.REFERENCE)
                {
                    zzf er = ((com.miretia.spreadsheet.internal.calculationengine.zza.zzb) node).zzaInternal();

                    switch (er.zzaInternal())
                    {
                        case ABSTRACT_RANGE:
                            zza erR = (zza) er;
                            if (erR.zzcInternal() == zzeInternal())
                                return erR.zzbInternal(c.getColumn().getIndex() - offset, true);
                            break;
                    }
                }
                return false;
            });

            checkedFormulas.put(formula, null);
        }
    }

    @Override
    protected void zzbInternal(int index, int count)
    {
        int oldSize = zzhInternal().size();

        super.zzbInternal(index, count);

        // If the list was at the 16384-column limit before removal, it is refilled to the limit
        // with copies of the element now last; a null last element gives nulls. Example: removing
        // 3 from a full list leaves 16381, and 3 copies are appended.
        if (oldSize >= zzaInternal() && zzhInternal().size() < zzaInternal())
        {
            com.miretia.spreadsheet.internal.zzs lastItem = (com.miretia.spreadsheet.internal.zzs) zzhInternal().get(zzhInternal().size() - 1);
            while (zzhInternal().size() < zzaInternal())
                zzhInternal().add(lastItem != null ? new com.miretia.spreadsheet.internal.zzs(zzeInternal(), lastItem) : null);
        }
    }


    //region Public static methods

    public static int columnNameToIndex(String name)
    {
        // Starts at -1 so that each letter adds one before scaling. "A" gives 0, and "AA" gives
        // (0+1)*26+0 = 26. For "XFD": X gives 23, then (23+1)*26+5 = 629, then (629+1)*26+3 =
        // 16383, the last valid column. An empty name leaves -1 and throws. Any four-letter name
        // is at least 18278 and throws.
        int number = -1;
        for (char chr : name.toCharArray())
            number = (number + 1) * 26 + letterToIndex(chr);

        if (number >= 0 && number < 16384)
            return number;
        throw new IndexOutOfBoundsException("Illegal name argument: " + name + ". Column name must be one-, two- or three-letter name from A to XFD.");
    }

    public static String columnIndexToName(int columnIndex)
    {
        String columnName = "";

        do
        {
            // Bijective base 26: subtracting 1 after each division makes 26 give "AA" rather than
            // "BA". Example 27: 27%26 = 1 gives 'B', then 27/26-1 = 0 gives 'A', so the result is
            // "AB". 16383 gives "XFD". The do-while makes 0 yield "A" instead of an empty name.
            char letter = (char)('A' + (columnIndex % 26));
            columnName = letter + columnName;
            columnIndex = columnIndex / 26 - 1;
        }
        while (columnIndex >= 0);
        return columnName;
    }

    //endregion Public static methods


    //region Internal static methods

    public static void zzbInternal(int index)
    {
        if (index < 0)
            throw new IndexOutOfBoundsException("Illegal index argument: " + index + ". Column index can't be negative.");
        if (index > 16383)
            throw new IndexOutOfBoundsException("Illegal index argument: " + index + ". Column index can't be lager than maximum column index (" + 16383 + ").");
    }

    //endregion Internal static methods


    //region Private static methods

    /// <summary>
    /// Takes English letter from A to Z (case insensitive) and returns the corresponding number from 0 to 25.
    /// </summary>
    /// <param name="letter">English letter from A to Z (case insensitive).</param>
    /// <returns>A number from 0 to 25.</returns>
    private static int letterToIndex(char letter)
    {
        // Locale.ROOT keeps upper-casing independent of the default locale. Anything outside A..Z
        // after upper-casing throws.
        int index = String.valueOf(letter).toUpperCase(Locale.ROOT).charAt(0) - 'A';
        if (index < 0 || index > 'Z' - 'A')
            throw new IndexOutOfBoundsException("Illegal letter argument: " + letter + ". Column name must be made from valid letters of English alphabet.");
        return index;
    }

    //endregion Private static methods


    //region Mixed (instance and static) methods

    private void expandMergedRanges(int columnIndex, int columnCount)
    {
        for (zzan mergedRange : zzeInternal().zzgInternal().zzaInternal())
        {
            if (mergedRange.getFirstColumnIndex() < columnIndex && mergedRange.getLastColumnIndex() >= columnIndex + columnCount)
                mergedRange.zzhInternal(columnIndex, columnCount);
        }
    }

    private static boolean isInRowRange(zza erR, int rowIndex, int rowCount)
    {
        CellRange cr = erR.zzbInternal() instanceof CellRange ? (CellRange) erR.zzbInternal() : null;
        // A reference that is not a CellRange always counts as inside the row range.
        return cr == null || zzaw.zzbInternal(cr.getFirstRowIndex(), cr.getHeight(), rowIndex, rowCount);
    }

    //endregion Mixed (instance and static) methods
}
