/*
 * Keeps a worksheet's column items and changes the sheet by whole columns or by blocks of cells.
 * It also converts between column letters and zero-based indexes. Inserting or removing whole
 * columns first changes the cells in every row, then updates the column items through the
 * base-class insert and remove steps. A cell-block insert or remove moves cells only inside a band
 * of rows, then calls adjustForShift. The protected shift overrides update the sheet's dependent
 * data for a column band and a row band. That data covers merged ranges, defined names, formulas
 * on referring worksheets, vertical page breaks, tables, data validations and conditional formats.
 */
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
import com.miretia.spreadsheet.internal.MergedRange;
import com.miretia.spreadsheet.internal.MergedRanges;
import com.miretia.spreadsheet.internal.Intervals;
import com.miretia.spreadsheet.tables.Table;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

/**
 * Column items are ColumnData elements kept by column index, and an item may be null. The copy
 * constructor and insert both keep or add such nulls.
 */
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
        // The stored value is taken from the source before any item is copied.
        setStoredValue(sourceColumns.getStoredValue());

        // Null elements stay null. The others are copied with this collection's getWorksheet() as
        // owner, keeping positions one to one.
        for (com.miretia.spreadsheet.internal.ElementData t : sourceColumns.getItems())
        {
            com.miretia.spreadsheet.internal.ColumnData sourceElement = (com.miretia.spreadsheet.internal.ColumnData) t;
            getItems().add(sourceElement != null ? new com.miretia.spreadsheet.internal.ColumnData(getWorksheet(), sourceElement) : null);
        }
    }

    @Override
    public int getLimit() {
        // Column limit; valid indexes are 0..16383, as checked by checkColumnIndex(int).
        return 16384;
    }

    //region Public methods

    @Override
    public ExcelColumn get(int index)
    {
        // Only the range check happens here, and no item is looked up in this method, so an index
        // from 0 to 16383 always gets a column object.
        checkColumnIndex(index);
        return ExcelColumn.create(getWorksheet(), index);
    }

    public void remove(int columnIndex)
    {
        remove(columnIndex, 1);
    }

    /**
     * Removes columnCount columns starting at columnIndex. Cells are taken out of every row first,
     * then removeAndAdjust updates the column items and dependent data. With a count of 0 no cells
     * are removed.
     */
    public void remove(int columnIndex, int columnCount)
    {
        if (columnIndex < 0)
            throw new IllegalArgumentException("Illegal columnIndex argument: " + columnIndex + ". Must be greater or equal to 0.");
        if (columnCount < 0)
            throw new IllegalArgumentException("Illegal columnCount argument: " + columnCount + ". Must be greater or equal to 0.");

        // Removing at the same index columnCount times takes out a run of cells, because each
        // removal moves the later cells left. With columnIndex 2 and count 3, the cells first at
        // columns 2, 3 and 4 are removed.
        for (ExcelRow row : getWorksheet().getRows())
            for (int i = 0; i < columnCount; i++)
                row.getAllocatedCells().removeCell(columnIndex);

        removeAndAdjust(columnIndex, columnCount);
    }

    public void insertEmpty(int columnIndex)
    {
        insertEmpty(columnIndex, 1);
    }

    /**
     * Inserts columns that take their template from the column to the left. At columnIndex 0 there
     * is no source, so no cell or column data is carried over.
     */
    public void insertEmpty(int columnIndex, int columnCount)
    {
        if (columnIndex < 0)
            throw new IllegalArgumentException("Illegal columnIndex argument: " + columnIndex + ". Must be greater or equal to 0.");
        if (columnCount < 0)
            throw new IllegalArgumentException("Illegal columnCount argument: " + columnCount + ". Must be greater or equal to 0.");

        // get range-checks columnIndex - 1, so a columnIndex above 16384 throws here before any
        // row changes.
        ExcelColumn sourceColumn = columnIndex > 0 ? get(columnIndex - 1) : null;

        for (ExcelRow row : getWorksheet().getRows())
        {
            ExcelCellCollection cells = row.getAllocatedCells();
            ExcelCell sourceCell = null;

            // A row with fewer allocated cells than the source index has no source cell, so its
            // inserted cells get nothing to copy from.
            if (sourceColumn != null && cells.size() > sourceColumn.getIndex())
                sourceCell = cells.get(sourceColumn.getIndex());

            // The true flag goes to insertCells here and to insert as newColumn below. With
            // newColumn true, insert carries over only the source column's style and its
            // non-default width.
            cells.insertCells(columnIndex, columnCount, sourceCell, true);
        }

        insert(columnIndex, columnCount, sourceColumn, true);
    }

    public void insertCopy(int columnIndex, ExcelColumn sourceColumn)
    {
        insertCopy(columnIndex, 1, sourceColumn);
    }

    /**
     * Unlike insertEmpty, this copies the source column's cells, merges, validations and
     * conditional formats, all inside insert with newColumn false.
     */
    public void insertCopy(int columnIndex, int columnCount, ExcelColumn sourceColumn)
    {
        if (columnIndex < 0)
            throw new IllegalArgumentException("Illegal columnIndex argument: " + columnIndex + ". Must be greater or equal to 0.");
        if (columnCount < 0)
            throw new IllegalArgumentException("Illegal columnCount argument: " + columnCount + ". Must be greater or equal to 0.");
        // insert dereferences sourceColumn when newColumn is false, so a null source is rejected
        // here before anything changes.
        if (sourceColumn == null)
            throw new NullPointerException("sourceColumn");

        insert(columnIndex, columnCount, sourceColumn, false);
    }

    // Copies the source column's cells into the new columns, after the insert has shifted the
    // references, as the row copy does.
    private void copyCells(int columnIndex, int columnCount, ExcelColumn sourceColumn)
    {
        ExcelRowCollection srcRows = sourceColumn.getWorksheet().getRows();
        ExcelRowCollection destRows = getWorksheet().getRows();

        // count is the larger of the two worksheets' row counts, so every row index in either
        // worksheet is visited.
        int count = destRows.size() > srcRows.size() ? destRows.size() : srcRows.size();

        for (int i = 0; i < count; i++)
        {
            ExcelCellCollection cells = srcRows.get(i).getAllocatedCells();
            ExcelCell sourceCell = null;

            // A source row shorter than the source column index gives a null source cell, and the
            // destination row still gets columnCount inserted slots.
            if (cells.size() > sourceColumn.getIndex())
                sourceCell = cells.get(sourceColumn.getIndex());

            // The false flag asks insertCells for a full copy, not the style-only insert that
            // insertEmpty uses.
            destRows.get(i).getAllocatedCells().insertCells(columnIndex, columnCount, sourceCell, false);
        }
    }

    //endregion Public methods


    @Override
    protected void padTo(int item)
    {
        // An out-of-range index throws IndexOutOfBoundsException before the base class pads the
        // item list.
        checkColumnIndex(item);
        super.padTo(item);
    }

    @Override
    protected int nameToIndex(String name)
    {
        // Names such as "A", "ab" or "XFD" are parsed by columnNameToIndex, which accepts either
        // letter case.
        return columnNameToIndex(name);
    }

    @Override
    protected void shiftMergedRanges(int columnIndex, int columnCount, int rowIndex, int rowCount)
    {
        // Rebuilds the merged-range collection. Each range is shifted in place and kept only if
        // its width is still at least 1, and the new collection then replaces the old one on the
        // worksheet.
        MergedRanges oldCollection = getWorksheet().getMergedRanges();
        MergedRanges newCollection = new MergedRanges();

        for (MergedRange cellRange : oldCollection.getRanges())
        {
            cellRange.shiftColumns(columnIndex, columnCount, rowIndex, rowCount);
            if (cellRange.getWidth() >= 1)
                newCollection.add(cellRange);
        }

        getWorksheet().setMergedRanges(newCollection);
    }

    @Override
    protected void shiftDefinedNames(int columnIndex, int columnCount, int rowIndex, int rowCount)
    {
        // Walks the workbook's defined names. Only ABSTRACT_RANGE references that point at this
        // worksheet and pass isInRowRange are offset, and references of other types are left
        // unchanged.
        for (DefinedName dn : getWorksheet().getParent().getDefinedNames())
        {
            // The Print_Titles built-in defined name is skipped.
            if ("_xlnm.Print_Titles".equals(dn.getName()))
                continue;

            ReferenceList eRBLocals = dn.getReferences();

            for (int i = 0; i < eRBLocals.size(); i++)
            {
                ExcelReference er = eRBLocals.get(i);

                switch (er.getType())
                {
                    case ABSTRACT_RANGE:
                        RangeReference erR = (RangeReference)er;
                        // isInRowRange treats a target that is not a CellRange as in range, so
                        // such references are always offset.
                        if (erR.getWorksheet() == getWorksheet() && isInRowRange(erR, rowIndex, rowCount))
                            erR.offsetColumns(columnIndex, columnCount, rowIndex, rowCount);
                        break;
                }
            }
        }
    }

    @Override
    protected void shiftFormulas(int columnIndex, int columnCount, int rowIndex, int rowCount)
    {
        // One FormulaContext is created lazily on the first formula cell and then re-pointed at
        // each later cell.
        FormulaContext referenceFormulaContext = null;
        // Used as a set, since only the keys matter and every value is null.
        HashMap<com.miretia.spreadsheet.internal.ParsedFormula, Object> checkedFormulas = new HashMap<com.miretia.spreadsheet.internal.ParsedFormula, Object>();

        for (ExcelWorksheet worksheet : getWorksheet().getReferringWorksheets())
        {
            for (ExcelCell cell : worksheet.getCells().getAllocatedCells())
            {
                com.miretia.spreadsheet.internal.ParsedFormula formula = cell.getParsedFormula();
                // A formula already handled through another cell is skipped, so its references are
                // shifted once. References to this worksheet from every worksheet returned by
                // getReferringWorksheets are updated.
                if (formula == null || checkedFormulas.containsKey(formula)) continue;

                if (referenceFormulaContext == null)
                {
                    referenceFormulaContext = new FormulaContext(cell);
                } else
                {
                    // Cells come from several referring worksheets, so the context's worksheet is
                    // switched as well as its cell.
                    referenceFormulaContext.changeWorksheet(cell);
                    referenceFormulaContext.setCell(cell);
                }

                // The visitor returns offsetColumns' result for range references into this
                // worksheet and false for every other node. References to other sheets are never
                // moved.
                formula.visit(referenceFormulaContext, node ->
                {
                    if (node.getType() == ExpressionType.REFERENCE)
                    {
                        ExcelReference er = ((com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression) node).getReference();

                        switch (er.getType())
                        {
                            case ABSTRACT_RANGE:
                                RangeReference erR = (RangeReference) er;
                                if (erR.getWorksheet() == getWorksheet())
                                    return erR.offsetColumns(columnIndex, columnCount, rowIndex, rowCount);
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
    protected void shiftPageBreaks(int rowIndex, int rowCount)
    {
        // Only the row band reaches this override. Each break's shift result decides whether the
        // break is kept, and the kept breaks go into a fresh collection that replaces the
        // worksheet field.
        VerticalPageBreakCollection oldPageBreaks = getWorksheet().verticalPageBreaks;
        VerticalPageBreakCollection newPageBreaks = new VerticalPageBreakCollection();

        for (VerticalPageBreak pageBreak : oldPageBreaks)
        {
            if (pageBreak.shift(rowIndex, rowCount))
                newPageBreaks.add(pageBreak);
        }

        getWorksheet().verticalPageBreaks = newPageBreaks;
    }

    @Override
    protected void shiftTables(int columnIndex, int columnCount, int rowIndex, int rowCount)
    {
        // A positive count means columns were inserted, so every table is shifted and none is
        // removed.
        if (columnCount > 0)
        {
            for (Table table : getWorksheet().getTables())
                table.shiftColumns(columnIndex, columnCount, rowIndex, rowCount);
        }
        else if (columnCount < 0)
        {
            // Counts down because tables are removed by index inside the loop. With columnCount 0
            // no table is touched.
            for (int i = getWorksheet().getTables().size() - 1; i >= 0; i--)
            {
                Table table = getWorksheet().getTables().get(i);

                // The table's first column and width are tested against the removed band, which
                // starts at columnIndex and has width -columnCount. For columnCount -4 that width
                // is 4.
                if (Intervals.liesInside(table.getRange().getFirstColumnIndex(), table.getRange().getWidth(), columnIndex, -columnCount))
                    getWorksheet().getTables().remove(i);
                else
                    table.shiftColumns(columnIndex, columnCount, rowIndex, rowCount);
            }
        }
    }

    @Override
    protected void shiftDataValidations(int columnIndex, int columnCount, int rowIndex, int rowCount)
    {
        // Builds a replacement collection that keeps the prompt and window settings. Only
        // validations left with at least one range go into it, and an empty collection returns at
        // once without being replaced.
        DataValidationCollection oldCollection = getWorksheet().getDataValidations();
        if (oldCollection.size() == 0) return;

        DataValidationCollection newCollection = DataValidationCollection.create();
        newCollection.setDisablePrompts(oldCollection.isDisablePrompts());
        newCollection.setXWindow(oldCollection.getXWindow());
        newCollection.setYWindow(oldCollection.getYWindow());

        for (DataValidation dv : oldCollection)
        {
            // Counts down so that removing range j does not skip the range after it.
            for (int j = dv.getCellRanges().size() - 1; j >= 0; j--)
            {
                CellRange range = dv.getCellRanges().get(j);
                // Merged ranges, and ranges lying wholly left of columnIndex, keep their position.
                if (!range.isMerged() && !range.spansAllColumns() && range.getLastColumnIndex() >= columnIndex)
                    range.shiftColumns(columnIndex, columnCount, rowIndex, rowCount);

                // A range left with width 0 is dropped from its validation.
                if (range.getWidth() == 0)
                    dv.getCellRanges().remove(j);

            }

            if (dv.getCellRanges().size() > 0)
                newCollection.add(dv);
        }

        getWorksheet().setDataValidations(newCollection);
    }

    @Override
    protected void shiftConditionalFormats(int columnIndex, int columnCount, int rowIndex, int rowCount)
    {
        ConditionalFormatRuleCollection conditionalFormatting = getWorksheet().getConditionalFormatting();
        // With no rules, the method returns before any context or formula work.
        if (conditionalFormatting.size() == 0) return;

        // One context, pointed at the worksheet's first cell, is used to visit every rule's
        // formula.
        FormulaContext referenceFormulaContext = new FormulaContext(getWorksheet().getCells().get(0));

        // Counts down because a rule can be removed at index i later in the same pass.
        for (int i = conditionalFormatting.size() - 1; i >= 0; i--)
        {
            ConditionalFormatRule cf = conditionalFormatting.get(i);

            if (cf.getCondition() instanceof FormulaCondition)
            {
                FormulaCondition condition = (FormulaCondition)cf.getCondition();

                //Update formulas.
                String oldCondition;
                // The stored formula may lack a leading '=', so one is added for parsing. Any
                // leading '=' is stripped again before writing back, so a changed formula is
                // always stored without it.
                if (!condition.getFormula().startsWith("="))
                    oldCondition = "=" + condition.getFormula();
                else
                    oldCondition = condition.getFormula();

                com.miretia.spreadsheet.internal.ParsedFormula formula = new com.miretia.spreadsheet.internal.ParsedFormula(getWorksheet(), oldCondition);

                formula.visit(referenceFormulaContext, node ->
                {
                    if (node.getType() == ExpressionType.REFERENCE)
                    {
                        ExcelReference er = ((com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression) node).getReference();

                        switch (er.getType())
                        {
                            case ABSTRACT_RANGE:
                                RangeReference erR = (RangeReference)er;
                                if (erR.getWorksheet() == getWorksheet())
                                    return erR.offsetColumns(columnIndex, columnCount, rowIndex, rowCount);
                                break;
                        }
                    }
                    return false;
                });

                String newCondition = formula.getText();

                // Only a changed text is written back, so an unchanged rule keeps its stored
                // formula as it was.
                if (!com.miretia.internal.core.Strings.areEqual(oldCondition, newCondition))
                {
                    if (newCondition.startsWith("="))
                        newCondition = newCondition.substring(1);

                    condition.setFormula(newCondition);
                }
            }

            // Update applies to range.

            ReferenceList erA = ReferenceList.parse(getWorksheet().getParent(), cf.getAppliesTo(), getWorksheet());

            boolean rangeUpdated = false;
            for (int i2 = erA.size() - 1; i2 >= 0; i2--)
            {
                ExcelReference er = erA.get(i2);

                switch (er.getType())
                {
                    case ABSTRACT_RANGE:
                        RangeReference erR = (RangeReference) er;
                        // A range that offsetColumns changed marks the rule for update. If its
                        // target is then the worksheet itself, the reference is dropped from the
                        // list.
                        if (erR.offsetColumns(columnIndex, columnCount, rowIndex, rowCount))
                        {
                            rangeUpdated = true;
                            if (erR.getTarget() instanceof ExcelWorksheet)
                                erA.remove(i2);
                        }
                        break;
                }
            }

            // If nothing changed, the applies-to text is untouched. If every reference was
            // dropped, the whole rule is removed at index i.
            if (rangeUpdated)
            {
                if (erA.size() > 0)
                    cf.setAppliesTo(erA.join(' '));
                else
                    conditionalFormatting.remove(i);
            }
        }
    }

    @Override
    public TaggedValue<ExcelRowColumnCollectionBaseGeneric.DrawingPositionIndexes> getDrawingIndexes(ExcelDrawingPosition sourcePosition, int crossIndex, int crossCount)
    {
        // Packs the column index and offset of both anchors. The tag records whether the drawing's
        // row span lies inside the cross band, first when it does and second otherwise. The span
        // runs from the from-row to the to-row inclusive, so rows 4 to 6 give a width of 3.
        AnchorCell from = sourcePosition.getFrom();
        AnchorCell to = sourcePosition.getTo();

        DrawingPositionIndexes indexes = ExcelRowColumnCollectionBaseGeneric.DrawingPositionIndexes.create(
                from.getColumn().getIndex(), from.getColumnOffset(),
                to.getColumn().getIndex(), to.getColumnOffset());
        return Intervals.liesInside(from.getRow().getIndex(), to.getRow().getIndex() - from.getRow().getIndex() + 1, crossIndex, crossCount) ? TaggedValue.first(indexes) : TaggedValue.second(indexes);
    }

    @Override
    public void setDrawingIndexes(ExcelDrawingPosition position, int fromIndex, long fromOffset, int toIndex, long toOffset)
    {
        AnchorCell fromCell = position.getFrom();
        AnchorCell toCell = position.getTo();

        // get range-checks both indexes, so an index outside 0 to 16383 throws before either
        // anchor changes.
        fromCell.setColumn(get(fromIndex));
        fromCell.setColumnOffset(fromOffset);

        toCell.setColumn(get(toIndex));
        toCell.setColumnOffset(toOffset);
    }

    @Override
    protected Iterable<ExcelColumn> iterable()
    {
        // A new AllocatedColumnIterator is created for every iteration, so the Iterable can be walked more
        // than once.
        return () -> new AllocatedColumnIterator(this);
    }

    /**
     * Here columnIndex is the first inserted column and columnCount is how many are inserted. With
     * newColumn true, only the style of sourceColumn is carried over. With false, its
     * single-column merges, data validations and conditional formats are copied too, and formulas
     * in the new columns are re-targeted.
     */
    public void insert(int columnIndex, int columnCount, ExcelColumn sourceColumn, boolean newColumn)
    {
        // Collected before anything moves, while sourceColumn still has its old index. Only merged
        // ranges exactly one column wide on the source column are kept.
        ArrayList<MergedRange> sourceColumnRanges = new ArrayList<MergedRange>();
        if (!newColumn)
        {
            assert sourceColumn != null;

            for (MergedRange r : sourceColumn.getWorksheet().getMergedRanges().getRanges())
                if (r.getFirstColumnIndex() == sourceColumn.getIndex() && r.getLastColumnIndex() == sourceColumn.getIndex())
                    sourceColumnRanges.add(r);
        }

        // The overriding padTo(int) range-checks first, so an index outside 0..16383 throws
        // IndexOutOfBoundsException before the list changes.
        padTo(columnIndex);
        // The item list is padded, then references are adjusted, and copyCells runs only after
        // that.
        adjustForInsert(columnIndex, columnCount);
        if (!newColumn)
            copyCells(columnIndex, columnCount, sourceColumn);

        // Every item is added at columnIndex, pushing the ones added before it to the right.
        // Counting down therefore leaves the item built for i at column columnIndex + i, the same
        // column its merged ranges are re-created on.
        for (int i = columnCount - 1; i >= 0; i--)
        {
            com.miretia.spreadsheet.internal.ColumnData newItem;

            // With no source column, or a source that has no stored element, a null item is
            // inserted.
            if (sourceColumn != null && sourceColumn.getHeldElementRef().getElement() != null)
            {
                com.miretia.spreadsheet.internal.ColumnData sourceItem = (com.miretia.spreadsheet.internal.ColumnData) sourceColumn.getHeldElementRef().getElement();

                if (!newColumn)
                {
                    // The element is copied for this worksheet. Each collected merged range is
                    // then re-created over the same rows in column columnIndex + i, inside a range
                    // covering rows 0 to 1048575 of that column.
                    newItem = new com.miretia.spreadsheet.internal.ColumnData(getWorksheet(), sourceItem);

                    CellRange r = CellRange.createUnchecked(getWorksheet(), 0, columnIndex + i, 1048575, columnIndex + i);
                    for (MergedRange srcRange : sourceColumnRanges)
                        r.getSubrangeAbsolute(srcRange.getFirstRowIndex(), columnIndex + i, srcRange.getLastRowIndex(), columnIndex + i).setMerged(true);
                }
                else
                {
                    newItem = new com.miretia.spreadsheet.internal.ColumnData();
                    // Style data goes through the workbook's style store. Width is copied only
                    // when the source does not use the default width.
                    newItem.setStyleData(getWorksheet().getParent().getStyles().getDataToStore(sourceItem.getStyleData(), true));

                    if (!sourceItem.isDefaultWidth())
                        newItem.setWidth(sourceItem.getWidth(sourceColumn.getWorksheet()));
                }
            }
            else
                newItem = null;

            getItems().add(columnIndex, newItem);
        }

        // Merged ranges that begin left of the inserted block and end at or after its end are
        // passed to copyStyleToInsertedColumns with the block.
        expandMergedRanges(columnIndex, columnCount);

        if (!newColumn)
        {
            assert sourceColumn != null;
            if (sourceColumn != null)
                updateFormulaReferences(columnIndex, columnCount, sourceColumn.getIndex() + (sourceColumn.getWorksheet() == getWorksheet() && sourceColumn.getIndex() >= columnIndex ? columnCount : 0));
        }

        if (sourceColumn != null && !newColumn)
        {
            // Runs after the items are in place, so the copied validations and formats target the
            // new columns.
            updateDataValidationsForColumn(columnIndex, columnCount, sourceColumn);
            addConditionalFormatsForColumn(columnIndex, columnCount, sourceColumn);
        }

        // The version goes up by one per insert call, after all updates are done.
        setVersion(getVersion() + 1);
    }

    /**
     * Gives the inserted block the data validations that cover the source column. Each range
     * crossing the source column adds a range over the same rows and all inserted columns. On the
     * same sheet it joins that validation, and on another sheet it goes into a copy holding only
     * the new ranges.
     */
    private void updateDataValidationsForColumn(int columnIndex, int columnCount, ExcelColumn sourceColumn)
    {
        boolean sameSheet = sourceColumn.getWorksheet() == getWorksheet();
        // Uses the source's post-insert index. With source 4 and 3 columns inserted at 4 it is 7,
        // and with the insert at 5 it stays 4.
        int effectiveColumnIndex = sourceColumn.getIndex() + (sameSheet && columnIndex <= sourceColumn.getIndex() ? columnCount : 0);

        for (DataValidation dv : sourceColumn.getWorksheet().getDataValidations())
        {
            CellRangeCollection newRanges = CellRangeCollection.create();

            for (CellRange zoneRange : dv.getCellRanges())
            {
                if (zoneRange.getFirstColumnIndex() <= effectiveColumnIndex && zoneRange.getLastColumnIndex() >= effectiveColumnIndex)
                    newRanges.addRange(new CellRange(getWorksheet(), zoneRange.getFirstRowIndex(), columnIndex, zoneRange.getLastRowIndex(), columnIndex + columnCount - 1));
            }

            if (newRanges.size() > 0)
            {
                DataValidation newDV = null;
                if (sameSheet)
                    newDV = dv;
                else
                {
                    // The copy is emptied of the source sheet's ranges, so it applies only to the
                    // new columns.
                    newDV = new DataValidation(dv, getWorksheet());
                    newDV.getCellRanges().clear();
                    getWorksheet().getDataValidations().add(newDV);
                }

                for (CellRange newRange : newRanges)
                    newDV.getCellRanges().addRange(newRange);
            }
        }
    }

    /**
     * For a cell-block insert, each validation range that overlaps the column left of the block is
     * extended over the new columns, limited to the inserted rows. With startRow 10, rowCount 5
     * and a range over rows 8 to 12, the new range covers rows 10 to 12.
     */
    private void insertDataValidationRows(int columnIndex, int columnCount, int startRow, int rowCount)
    {
        if (columnIndex == 0) return;

        CellRange sourceRange = new CellRange(getWorksheet(), startRow, columnIndex - 1, startRow + rowCount - 1, columnIndex - 1);

        for (DataValidation dv : getWorksheet().getDataValidations())
        {
            // toArray takes a snapshot, because addRange changes the same collection inside the
            // loop.
            for (Object item : dv.getCellRanges().toArray())
            {
                CellRange range = (CellRange) item;
                if (range.overlaps(sourceRange))
                    dv.getCellRanges().addRange(new CellRange(getWorksheet(), Math.max(startRow, range.getFirstRowIndex()), columnIndex,
                                Math.min(startRow + rowCount - 1, range.getLastRowIndex()), columnIndex + columnCount - 1));
            }
        }
    }

    /**
     * Like updateDataValidationsForColumn, but for conditional-format applies-to text. A CellRange
     * target must cross the source column, and a single-cell target must lie in it.
     */
    private void addConditionalFormatsForColumn(int columnIndex, int columnCount, ExcelColumn sourceColumn)
    {
        boolean sameSheet = sourceColumn.getWorksheet() == getWorksheet();
        int effectiveColumnIndex = sourceColumn.getIndex() + (sameSheet && columnIndex <= sourceColumn.getIndex() ? columnCount : 0);

        for (ConditionalFormatRule cf : sourceColumn.getWorksheet().getConditionalFormatting())
        {
            ReferenceList newAppliesToRange = new ReferenceList();

            for (ExcelReference er : ReferenceList.parse(sourceColumn.getWorksheet().getParent(), cf.getAppliesTo(), sourceColumn.getWorksheet()))
            {
                switch (er.getType())
                {
                    case ABSTRACT_RANGE:
                        RangeReference erR = (RangeReference) er;
                        Object reference = erR.getTarget();

                        if (reference instanceof AbstractRange)
                        {
                            AbstractRange range = (AbstractRange) reference;
                            if (range instanceof CellRange)
                            {
                                CellRange zoneRange = (CellRange) range;
                                // A crossing range yields a reference over its own rows and every
                                // inserted column.
                                if (zoneRange.getFirstColumnIndex() <= effectiveColumnIndex && zoneRange.getLastColumnIndex() >= effectiveColumnIndex)
                                    newAppliesToRange.add(erR.withRange(new CellRange(getWorksheet(), zoneRange.getFirstRowIndex(), columnIndex,
                                            zoneRange.getLastRowIndex(), columnIndex + columnCount - 1)));
                            }
                            else if (range instanceof ExcelCell)
                            {
                                ExcelCell cell = (ExcelCell) range;
                                if (cell.getColumn().getIndex() == effectiveColumnIndex)
                                    newAppliesToRange.add(erR.withRange(new CellRange(getWorksheet(), cell.getRow().getIndex(), columnIndex,
                                            cell.getRow().getIndex(), columnIndex + columnCount - 1)));
                            }
                        }
                        break;
                }
            }

            if (newAppliesToRange.size() > 0)
            {
                if (sameSheet)
                    cf.setAppliesTo(cf.getAppliesTo() + " " + newAppliesToRange.join(' '));
                else
                {
                    ConditionalFormatRule newCF = ConditionalFormatRule.copyOf(getWorksheet().getConditionalFormatting(), cf);
                    newCF.setAppliesTo(newAppliesToRange.join(' '));
                    getWorksheet().getConditionalFormatting().add(newCF);
                }
            }
        }
    }

    /**
     * The cell-block version of the conditional-format extension, with the same row clipping as
     * insertDataValidationRows. The loop walks a list parsed once, so appending to the applies-to
     * text does not affect it. A rule gets one appended range per overlapping reference.
     */
    private void appendConditionalFormatRanges(int columnIndex, int columnCount, int startRow, int rowCount)
    {
        if (columnIndex == 0) return;

        CellRange sourceRange = new CellRange(getWorksheet(), startRow, columnIndex - 1, startRow + rowCount - 1, columnIndex - 1);

        for (ConditionalFormatRule cf : getWorksheet().getConditionalFormatting())
        {
            for (ExcelReference er : ReferenceList.parse(getWorksheet().getParent(), cf.getAppliesTo(), getWorksheet()))
            {
                if (er.getType() == ExcelReferenceType.ABSTRACT_RANGE && er.getTarget() instanceof AbstractRange)
                {
                    CellRange range = ((AbstractRange) er.getTarget()).asCellRange();
                    if (range != null && range.overlaps(sourceRange))
                        cf.setAppliesTo(cf.getAppliesTo() + ' ' + new CellRange(getWorksheet(), Math.max(startRow, range.getFirstRowIndex()), columnIndex,
                                    Math.min(startRow + rowCount - 1, range.getLastRowIndex()), columnIndex + columnCount - 1).getName());
                }
            }
        }
    }

    /**
     * Refuses a cell-block shift by throwing IllegalStateException. It throws when a merged range
     * or table reaches to or past columnIndex and its row span overlapsPartly the row band. Both
     * callers run it before any cell moves, so nothing has changed when it throws.
     */
    private void checkSplitNotAllowed(int columnIndex, int rowIndex, int rowCount)
    {
        for (MergedRange mergedRange : getWorksheet().getMergedRanges().getRanges())
        {
            if (mergedRange.getLastColumnIndex() >= columnIndex
                    && Intervals.overlapsPartly(mergedRange.getFirstRowIndex(), mergedRange.getHeight(), rowIndex, rowCount))
                throw new IllegalStateException("Cannot split merged range.");
        }

        // Check table intersections.
        for (Table table : getWorksheet().getTables())
        {
            if (table.getRange().getLastColumnIndex() >= columnIndex
                    && Intervals.overlapsPartly(table.getRange().getFirstRowIndex(), table.getRange().getHeight(), rowIndex, rowCount))
                throw new IllegalStateException("Cannot split table '" + table.getName() + "'.");
        }
    }

    /**
     * Moves cells right by columnCount from columnIndex, but only in rows rowIndex to rowIndex +
     * rowCount - 1. References are then adjusted, and validations and conditional formats are
     * extended. Rows beyond the row list's size are skipped by the loop bound.
     */
    public void insertCellBlock(int rowIndex, int columnIndex, int columnCount, int rowCount)
    {
        checkColumnIndex(columnIndex);
        ExcelRowCollection.checkRowIndex(rowIndex);

        // columnCount must be below 16384, but an index plus a count may still exceed the limit.
        if (columnCount >= getLimit())
            throw new IllegalArgumentException("Insert width exceeds the column limit (" + com.miretia.internal.core.Formatting.format(getLimit(), Locale.ROOT) + ").");

        checkSplitNotAllowed(columnIndex, rowIndex, rowCount);

        for (int i = 0; i < rowCount && rowIndex + i < getWorksheet().getRows().getItems().size(); i++)
        {
            com.miretia.spreadsheet.internal.RowData sourceElement = (com.miretia.spreadsheet.internal.RowData) getWorksheet().getRows().getItems().get(rowIndex + i);

            // Rows with no item are skipped. So are rows whose cells have no entry at the column
            // left of the block, or at column 0 when columnIndex is 0.
            if (sourceElement == null || Intervals.hasNoEntries(sourceElement.getCells(), columnIndex > 0 ? columnIndex - 1 : 0))
                continue;

            // With columnIndex 0, or no cell to its left, sourceCell is null and the
            // inserted slots are null.
            com.miretia.spreadsheet.internal.CellData sourceCell = columnIndex > 0 ? sourceElement.getCells().get(columnIndex - 1) == null ? null : ((com.miretia.spreadsheet.internal.CellData)sourceElement.getCells().get(columnIndex - 1))
                    .copy(getWorksheet(), getWorksheet()) : null;
            // The template keeps its other data while comment, content and hyperlink are cleared,
            // so those are not repeated into the new cells.
            if (sourceCell != null)
                sourceCell.clear(getWorksheet(), EnumSet.of(ClearOptions.COMMENT, ClearOptions.CONTENT, ClearOptions.HYPERLINK));

            // Each inserted slot gets its own copy, so no two cells share one CellData.
            for (int j = 0; j < columnCount; j++)
                sourceElement.getCells().add(columnIndex, sourceCell == null ? null : sourceCell.copy(getWorksheet(), getWorksheet()));

            //Trim trailing nulls.
            while (sourceElement.getCells().get(sourceElement.getCells().size() - 1) == null)
                sourceElement.getCells().remove(sourceElement.getCells().size() - 1);
        }

        // Reference and range adjustment runs after every affected row has been changed.
        adjustForShift(columnIndex, columnCount, rowIndex, rowCount);
        insertDataValidationRows(columnIndex, columnCount, rowIndex, rowCount);
        appendConditionalFormatRanges(columnIndex, columnCount, rowIndex, rowCount);
    }

    /**
     * The reverse of insertCellBlock. It runs the same split check first, and rows with no item
     * are skipped.
     */
    public void removeCellBlock(int rowIndex, int columnIndex, int columnCount, int rowCount)
    {
        checkColumnIndex(columnIndex);
        ExcelRowCollection.checkRowIndex(rowIndex);

        checkSplitNotAllowed(columnIndex, rowIndex, rowCount);

        for (int i = 0; i < rowCount && rowIndex + i < getWorksheet().getRows().getItems().size(); i++)
        {
            if (getWorksheet().getRows().getItems().get(rowIndex + i) == null) continue;

            com.miretia.spreadsheet.internal.RowData sourceElement = (com.miretia.spreadsheet.internal.RowData) getWorksheet().getRows().getItems().get(rowIndex + i);
            // A row ending at or before columnIndex has nothing in the band to remove.
            if (columnIndex >= sourceElement.getCells().size()) continue;

            // Removes at most the cells that exist. A row of 10 with columnIndex 8 and
            // columnCount 5 loses 2.
            com.miretia.internal.core.collections.Lists.removeRange(sourceElement.getCells(), columnIndex,
                    Math.min(sourceElement.getCells().size() - columnIndex, columnCount));
        }

        // The negative width tells adjustForShift that columns were taken out, not inserted.
        adjustForShift(columnIndex, -columnCount, rowIndex, rowCount);
    }

    /**
     * Re-targets formulas in the inserted columns. Each reference into this worksheet is moved by
     * the gap between the cell's column and sourceColumnIndex. A cell in column 3 copied from a
     * source now at 7 moves its references by -4.
     */
    private void updateFormulaReferences(int columnIndex, int columnCount, int sourceColumnIndex)
    {
        FormulaContext referenceFormulaContext = null;
        HashMap<com.miretia.spreadsheet.internal.ParsedFormula, Object> checkedFormulas = new HashMap<com.miretia.spreadsheet.internal.ParsedFormula, Object>();

        for (ExcelCell c : getWorksheet().getCells().getSubrangeAbsolute(0, columnIndex,
                1048575, columnIndex + columnCount - 1).getAllocatedCells())
        {
            com.miretia.spreadsheet.internal.ParsedFormula formula = c.getParsedFormula();

            // A formula object shared by several cells is moved only once.
            if (formula == null || checkedFormulas.containsKey(formula)) continue;

            if (referenceFormulaContext == null)
            {
                referenceFormulaContext = new FormulaContext(c);
            } else
                referenceFormulaContext.setCell(c);

            formula.visit(referenceFormulaContext, node ->
            {
                if (node.getType() == ExpressionType.REFERENCE)
                {
                    ExcelReference er = ((com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression) node).getReference();

                    switch (er.getType())
                    {
                        case ABSTRACT_RANGE:
                            RangeReference erR = (RangeReference) er;
                            if (erR.getWorksheet() == getWorksheet())
                                return erR.moveByColumns(c.getColumn().getIndex() - sourceColumnIndex, true);
                            break;
                    }
                }
                return false;
            });

            checkedFormulas.put(formula, null);
        }
    }

    /**
     * When removal takes a full list of 16384 items below the limit, the list is refilled to
     * 16384. It appends copies of the new last item, or nulls when that item is null. Removing 2
     * from 16384 leaves 16382, and two copies are then appended.
     */
    @Override
    protected void removeItems(int index, int count)
    {
        int oldSize = getItems().size();

        super.removeItems(index, count);

        if (oldSize >= getLimit() && getItems().size() < getLimit())
        {
            com.miretia.spreadsheet.internal.ColumnData lastItem = (com.miretia.spreadsheet.internal.ColumnData) getItems().get(getItems().size() - 1);
            while (getItems().size() < getLimit())
                getItems().add(lastItem != null ? new com.miretia.spreadsheet.internal.ColumnData(getWorksheet(), lastItem) : null);
        }
    }


    //region Public static methods

    public static int columnNameToIndex(String name)
    {
        // Parses the name as bijective base 26, starting from -1. "AB" gives 0, then 1*26+1 = 27.
        // "XFD" gives 23, then 629, then 630*26+3 = 16383. An empty name leaves -1 and throws.
        int number = -1;
        for (char chr : name.toCharArray())
            number = (number + 1) * 26 + letterToIndex(chr);

        // The upper bound rejects names past "XFD", such as "XFE" (16384) or any four-letter name.
        if (number >= 0 && number < 16384)
            return number;
        throw new IndexOutOfBoundsException("Illegal name argument: " + name + ". Column name must be one-, two- or three-letter name from A to XFD.");
    }

    public static String columnIndexToName(int columnIndex)
    {
        // Builds the name right to left. For 27, 27 % 26 = 1 gives 'B' and 27 / 26 - 1 = 0, then 0
        // gives 'A' and the next value is -1, so the result is "AB". For 16383 the letters are D,
        // F, X, giving "XFD".
        String columnName = "";

        do
        {
            char letter = (char)('A' + (columnIndex % 26));
            columnName = letter + columnName;
            columnIndex = columnIndex / 26 - 1;
        }
        while (columnIndex >= 0);
        return columnName;
    }

    //endregion Public static methods


    //region Internal static methods

    public static void checkColumnIndex(int index)
    {
        // Accepts 0 to 16383, the same range as getLimit and columnNameToIndex.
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
        // Locale.ROOT makes upper-casing independent of the default locale, and any character
        // outside A to Z after upper-casing throws.
        int index = String.valueOf(letter).toUpperCase(Locale.ROOT).charAt(0) - 'A';
        if (index < 0 || index > 'Z' - 'A')
            throw new IndexOutOfBoundsException("Illegal letter argument: " + letter + ". Column name must be made from valid letters of English alphabet.");
        return index;
    }

    //endregion Private static methods


    //region Mixed (instance and static) methods

    private void expandMergedRanges(int columnIndex, int columnCount)
    {
        for (MergedRange mergedRange : getWorksheet().getMergedRanges().getRanges())
        {
            // Only ranges that start left of columnIndex and end at or after columnIndex +
            // columnCount qualify. With 2 columns inserted at 5, a range over 3 to 8 qualifies (8
            // >= 7), and one over 3 to 6 does not.
            if (mergedRange.getFirstColumnIndex() < columnIndex && mergedRange.getLastColumnIndex() >= columnIndex + columnCount)
                mergedRange.copyStyleToInsertedColumns(columnIndex, columnCount);
        }
    }

    private static boolean isInRowRange(RangeReference erR, int rowIndex, int rowCount)
    {
        // Targets that are not a CellRange always count as inside the row band.
        CellRange cr = erR.getTarget() instanceof CellRange ? (CellRange) erR.getTarget() : null;
        return cr == null || Intervals.liesInside(cr.getFirstRowIndex(), cr.getHeight(), rowIndex, rowCount);
    }

    //endregion Mixed (instance and static) methods
}
