/*
 * Holds one sheet of an ExcelFile: its row and column collections, the position-dependent
 * structures (merged ranges, validations, conditional formats, tables, page breaks and pictures)
 * and its print, view, pane and header/footer settings. Every member is created together with the
 * sheet, so a getter returns null only after a setter or a public field has stored null. The sheet
 * finds its own index and its referring sheets through the parent file's worksheet collection. For
 * drawing ids it keeps only the highest reserved value.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRuleCollection;
import com.miretia.spreadsheet.internal.MergedRanges;
import com.miretia.spreadsheet.tables.TableCollection;

public final class ExcelWorksheet {
    private final ExcelFile parent;
    private final String name;
    /**
     * Both axis collections receive this sheet, and through it they reach each other's index
     * limits and the pictures they move when rows or columns shift.
     */
    private final ExcelRowCollection rows = new ExcelRowCollection(this);
    private final ExcelColumnCollection columns = new ExcelColumnCollection(this);
    /**
     * Merged ranges and data validations can be replaced through setters, so a caller holding an
     * old reference stops seeing the sheet's current one.
     */
    private MergedRanges mergedRanges = new MergedRanges();
    private DataValidationCollection dataValidations = DataValidationCollection.create();
    private final ConditionalFormatRuleCollection conditionalFormatting = new ConditionalFormatRuleCollection();
    private final TableCollection tables = new TableCollection();
    private final NamedRangeCollection namedRanges = new NamedRangeCollection(this);
    private final ExcelPictureCollection pictures = new ExcelPictureCollection(this);
    private final ExcelPrintOptions printOptions = new ExcelPrintOptions();
    private final ExcelViewOptions viewOptions = new ExcelViewOptions();
    private final WorksheetPanes panes = new WorksheetPanes();
    private final SheetHeaderFooter headersFooters = new SheetHeaderFooter();
    private SheetVisibility visibility = SheetVisibility.VISIBLE;
    /**
     * -1 means no custom height is set; getDefaultRowHeight then returns 300 twips and
     * hasCustomDefaultRowHeight returns false.
     */
    private int defaultRowHeight = -1;
    /**
     * 2304 is 9 * 256, a default width of nine zero characters.
     */
    private double defaultColumnWidth = 2304;
    /**
     * Starts at 0 and only grows through reserveDrawingId.
     */
    private int maxDrawingId;

    /** Row page breaks. */
    public HorizontalPageBreakCollection horizontalPageBreaks = new HorizontalPageBreakCollection();
    /** Column page breaks. */
    public VerticalPageBreakCollection verticalPageBreaks = new VerticalPageBreakCollection();
    /** Preserved OpenXML data of the worksheet (an openxml.preservation.WorksheetPreservation). */
    public Object preservedData = new com.miretia.spreadsheet.internal.openxml.preservation.WorksheetPreservation();

    ExcelWorksheet(ExcelFile parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public ExcelFile getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        // Linear search in the parent's list, so it returns -1 once the sheet is no longer in that
        // list.
        return parent.getWorksheets().indexOf(this);
    }

    public SheetType getType() {
        return SheetType.WORKSHEET;
    }

    public SheetVisibility getVisibility() {
        return visibility;
    }

    public void setVisibility(SheetVisibility value) {
        visibility = value;
    }

    /** The worksheets whose formulas may refer to this one. */
    public Iterable<ExcelWorksheet> getReferringWorksheets() {
        // Returns every sheet of the file, this one included, not only those that actually
        // reference it.
        return parent.getWorksheets();
    }

    public ExcelRowCollection getRows() {
        return rows;
    }

    public ExcelColumnCollection getColumns() {
        return columns;
    }

    public ExcelRow getRow(int index) {
        return rows.get(index);
    }

    public ExcelColumn getColumn(int index) {
        return columns.get(index);
    }

    public CellRange getCells() {
        // Covers rows 0 to 1048575 and columns 0 to 16383, the whole grid.
        return new CellRange(this, 0, 0, 1048575, 16383);
    }

    /** Merged ranges. */
    public MergedRanges getMergedRanges() {
        return mergedRanges;
    }

    public void setMergedRanges(MergedRanges value) {
        mergedRanges = value;
    }

    public DataValidationCollection getDataValidations() {
        return dataValidations;
    }

    public void setDataValidations(DataValidationCollection value) {
        dataValidations = value;
    }

    public ConditionalFormatRuleCollection getConditionalFormatting() {
        return conditionalFormatting;
    }

    public TableCollection getTables() {
        return tables;
    }

    public NamedRangeCollection getNamedRanges() {
        return namedRanges;
    }

    public HorizontalPageBreakCollection getHorizontalPageBreaks() {
        return horizontalPageBreaks;
    }

    public VerticalPageBreakCollection getVerticalPageBreaks() {
        return verticalPageBreaks;
    }

    public ExcelPictureCollection getPictures() {
        return pictures;
    }

    public ExcelPrintOptions getPrintOptions() {
        return printOptions;
    }

    public ExcelViewOptions getViewOptions() {
        return viewOptions;
    }

    public WorksheetPanes getPanes() {
        return panes;
    }

    public boolean hasSplitOrFreezePanes() {
        return panes.getState() != PanesState.NONE;
    }

    public SheetHeaderFooter getHeadersFooters() {
        return headersFooters;
    }

    public boolean hasHeadersFooters() {
        return headersFooters.hasContent();
    }

    /** Default row height in twips. */
    public int getDefaultRowHeight() {
        // Example: a new sheet stores -1 and reports 300; after setDefaultRowHeight(400) it
        // reports 400, and setting any negative value brings back 300.
        return defaultRowHeight >= 0 ? defaultRowHeight : 300;
    }

    public void setDefaultRowHeight(int twips) {
        defaultRowHeight = twips;
    }

    /** True when a custom default row height is set. */
    public boolean hasCustomDefaultRowHeight() {
        return defaultRowHeight >= 0;
    }

    /** Default column width in 1/256 of the zero-character width. */
    public double getDefaultColumnWidth() {
        return defaultColumnWidth;
    }

    public void setDefaultColumnWidth(double value) {
        defaultColumnWidth = value;
    }

    /** Reserves a drawing id so that new drawings do not reuse it. */
    public void reserveDrawingId(int id) {
        // Keeps the maximum, so reserving 5 and then 3 leaves 5; lower or repeated ids change
        // nothing.
        maxDrawingId = Math.max(maxDrawingId, id);
    }

    /** The highest reserved drawing id. */
    public int getMaxDrawingId() {
        return maxDrawingId;
    }
}
