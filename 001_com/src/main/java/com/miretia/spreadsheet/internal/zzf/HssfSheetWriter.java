/*
 * Copies one in-memory worksheet into a POI HSSF sheet for the XLS format. The static write method
 * builds a writer around the worksheet, its target sheet and the workbook-level save context.
 * writeSheet then runs fixed steps: rows with their cells, columns, merged ranges, data
 * validation, conditional formatting, headers and footers, panes, page breaks, pictures, print
 * options, view options and finally sheet visibility. Rows must come first, because merged-range
 * output looks up the POI rows and cells that writeRows created. Cell comments and pictures are
 * both drawn into the single patriarch made in the constructor.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.internal.core.TypeCode;
import com.miretia.spreadsheet.AbstractRange;
import com.miretia.spreadsheet.AnchorCell;
import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.ExcelColumn;
import com.miretia.spreadsheet.ExcelColumnRowBase;
import com.miretia.spreadsheet.ExcelComment;
import com.miretia.spreadsheet.ExcelDrawingPosition;
import com.miretia.spreadsheet.ExcelPicture;
import com.miretia.spreadsheet.ExcelPictureFormat;
import com.miretia.spreadsheet.ExcelPrintOptions;
import com.miretia.spreadsheet.ExcelRow;
import com.miretia.spreadsheet.ExcelRowCollection;
import com.miretia.spreadsheet.ExcelRowColumnCollectionBaseGeneric;
import com.miretia.spreadsheet.ExcelViewOptions;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.HeaderFooter;
import com.miretia.spreadsheet.HorizontalPageBreak;
import com.miretia.spreadsheet.LengthUnit;
import com.miretia.spreadsheet.LengthUnitConverter;
import com.miretia.spreadsheet.PanePosition;
import com.miretia.spreadsheet.PanesState;
import com.miretia.spreadsheet.PaperType;
import com.miretia.spreadsheet.PositioningMode;
import com.miretia.spreadsheet.RowColumn;
import com.miretia.spreadsheet.SpreadsheetException;
import com.miretia.spreadsheet.SpreadsheetHyperlink;
import com.miretia.spreadsheet.SpreadsheetInfo;
import com.miretia.spreadsheet.VerticalPageBreak;
import com.miretia.spreadsheet.WorksheetPanes;
import com.miretia.spreadsheet.XlsSaveOptions;
import com.miretia.spreadsheet.internal.MergedRange;
import com.miretia.spreadsheet.internal.Intervals;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import org.bellanor.apache.poi.common.usermodel.HyperlinkType;
import org.bellanor.apache.poi.hssf.usermodel.HSSFCell;
import org.bellanor.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.bellanor.apache.poi.hssf.usermodel.HSSFComment;
import org.bellanor.apache.poi.hssf.usermodel.HSSFCreationHelper;
import org.bellanor.apache.poi.hssf.usermodel.HSSFFooter;
import org.bellanor.apache.poi.hssf.usermodel.HSSFHeader;
import org.bellanor.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.bellanor.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.bellanor.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.bellanor.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.bellanor.apache.poi.hssf.usermodel.HSSFRow;
import org.bellanor.apache.poi.hssf.usermodel.HSSFSheet;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.bellanor.apache.poi.ss.usermodel.ClientAnchor;
import org.bellanor.apache.poi.ss.usermodel.Sheet;
import org.bellanor.apache.poi.ss.usermodel.SheetVisibility;
import org.bellanor.apache.poi.ss.util.CellRangeAddress;

public class HssfSheetWriter {

    private final ExcelWorksheet worksheet;
    private final HSSFSheet sheet;
    /**
     * Workbook-level save context. It supplies the shared style cache and the HSSF workbook that
     * receives picture data and sheet visibility.
     */
    private final XlsSaveContext workbookWriter;
    /**
     * Taken from the save context rather than built here, so every sheet of the workbook draws its
     * cell styles and fonts from the same cache.
     */
    private final HssfStyleCache styleCache;
    /**
     * Created once per sheet in the constructor; every cell comment and picture of this sheet is
     * added to it.
     */
    private final HSSFPatriarch patriarch;
    private final HSSFCreationHelper creationHelper;

    HssfSheetWriter(ExcelWorksheet worksheet, HSSFSheet sheet, XlsSaveContext workbookWriter) {
        this.worksheet = worksheet;
        this.sheet = sheet;
        this.workbookWriter = workbookWriter;
        this.styleCache = workbookWriter.getStyleCache();
        this.patriarch = sheet.createDrawingPatriarch();
        this.creationHelper = sheet.getWorkbook().getCreationHelper();
    }

    /**
     * Single entry point: one short-lived writer per worksheet, used once and then dropped.
     */
    public static void write(ExcelWorksheet worksheet, HSSFSheet sheet, XlsSaveContext workbookWriter) throws IOException {
        new HssfSheetWriter(worksheet, sheet, workbookWriter).writeSheet();
    }

    /**
     * Order matters: writeCell skips cells inside merged ranges, so writeMergedRegions must run
     * after writeRows to fill those ranges through their first cell. Sheet visibility is set last,
     * on the workbook rather than the sheet.
     */
    private void writeSheet() throws IOException {
        writeRows();
        writeColumns();
        writeMergedRegions();
        new DataValidationWriter(worksheet, sheet, workbookWriter).write();
        new ConditionalFormattingWriter(worksheet, sheet, workbookWriter).write();
        writeHeadersFooters();
        writePanes();
        writePageBreaks();
        writePictures();
        writePrintOptions();
        writeViewOptions();
        writeVisibility();
    }

    private void writeRows() {
        // The default height is cast to short without clamping, unlike the per-row heights in
        // writeRow.
        if (worksheet.hasCustomDefaultRowHeight())
            sheet.setDefaultRowHeight((short) worksheet.getDefaultRowHeight());

        int rowNumber = worksheet.getRows().size();
        // Rejects the worksheet before any row is created when it has more rows than the XLS save
        // options allow.
        if (rowNumber > XlsSaveOptions.getDefault().getMaxRows()) {
            throw new SpreadsheetException("Maximum number of rows in XLS file is 65536 and " +
                    "your file uses " + rowNumber + " rows");
        }

        // limits the written rows to 150 unless the workbook writer allows more
        if (worksheet.getParent().zzcInternal() - worksheet.getParent().zzdInternal() == 150 &&
                rowNumber > 150 && !workbookWriter.zzbInternal()) {
            rowNumber = 150;
        }

        // Each row index below rowNumber gets a POI row, whether or not the worksheet row holds
        // data.
        for (int i = 0; i < rowNumber; i++) {
            writeRow(worksheet.getRow(i), sheet.createRow(i));
        }

        // Grouping has to come before collapsing, because a collapsed flag acts on an outline
        // group that must already exist on the sheet.
        groupOutline(worksheet.getRows(), rowNumber);

        applyCollapsed(worksheet.getRows(), rowNumber);
    }

    private void writeColumns() {
        // The stored default width is in 1/256 of the zero-character width. It is turned into
        // pixels, divided by 8 and rounded before being cast to short.
        sheet.setDefaultColumnWidth((short) Math.round(LengthUnitConverter.convert
                (worksheet.getDefaultColumnWidth(), LengthUnit.ZERO_CHARACTER_WIDTH_256_TH_PART, LengthUnit.PIXEL) / 8.0));

        // Every column up to the XLS maximum is visited, not only columns that hold data;
        // writeColumn itself skips the defaults.
        for (int i = 0; i < XlsSaveOptions.getDefault().getMaxColumns(); i++) {
            writeColumn(worksheet.getColumn(i));
        }

        groupOutline(worksheet.getColumns(), XlsSaveOptions.getDefault().getMaxColumns());

        applyCollapsed(worksheet.getColumns(), XlsSaveOptions.getDefault().getMaxColumns());
    }

    private void writeRow(ExcelRow row, HSSFRow poiRow) {
        // The height is clamped before the short cast so a large value cannot wrap to a negative
        // one: a height of 40000 is written as 32767.
        if (!row.isDefaultHeight())
            poiRow.setHeight((short) Math.min(row.getHeight(), Short.MAX_VALUE));
        if (!row.getStyle().isDefault())
            poiRow.setRowStyle(styleCache.getCellStyle(row));
        if (row.isHidden())
            poiRow.setZeroHeight(true);

        writeCells(row, poiRow);
    }

    private void writeColumn(ExcelColumn column) {
        // Same clamping as row heights: widths above Short.MAX_VALUE are written as 32767.
        if (!column.isDefaultWidth())
            sheet.setColumnWidth(column.getIndex(), (short) Math.min(column.getWidth(), Short.MAX_VALUE));
        if (column.isHidden())
            sheet.setColumnHidden(column.getIndex(), true);
        if (!column.getStyle().isDefault())
            sheet.setDefaultColumnStyle(column.getIndex(), styleCache.getCellStyle(column));
    }

    /**
     * Serves both rows and columns. The element type decides which POI collapse call is used, so a
     * collapsed column goes through setColumnGroupCollapsed.
     */
    private void applyCollapsed(ExcelRowColumnCollectionBaseGeneric rowCollection, int count) {
        for (int j = 0; j < count; j++) {
            ExcelColumnRowBase row = rowCollection.get(j);
            if (row.isCollapsed())
                if (row instanceof ExcelRow)
                    sheet.setRowGroupCollapsed(row.getIndex(), true);
                else
                    sheet.setColumnGroupCollapsed(row.getIndex(), true);
        }
    }

    /**
     * Opens a group at each index where the outline level rises above the previous one. For levels
     * 0,1,2,2,1,0 the rise at index 1 groups 1..4, and the rise at index 2 groups 2..3, which
     * gives nested groups. A level that stays the same or drops opens nothing.
     */
    private void groupOutline(ExcelRowColumnCollectionBaseGeneric rowCollection, int count) {
        int prev = 0;
        for (int j = 0; j < count; j++) {
            int current = rowCollection.get(j).getOutlineLevel();
            if (current > prev)
                groupRun(current, j, count, rowCollection);
            prev = current;
        }
    }

    /**
     * Scans forward for the first entry whose level drops below the given level and groups up to
     * the entry before it. If no drop occurs, the group runs to the last written entry, count - 1.
     */
    private void groupRun(int level, int index, int count, ExcelRowColumnCollectionBaseGeneric rowCollection) {
        for (int j = index + 1; j < count; j++) {
            if (rowCollection.get(j).getOutlineLevel() < level) {
                group(index, j - 1, rowCollection instanceof ExcelRowCollection);
                return;
            }
        }
        group(index, count - 1, rowCollection instanceof ExcelRowCollection);
    }

    private void group(int first, int last, boolean isRow) {
        if (isRow)
            sheet.groupRow(first, last);
        else
            sheet.groupColumn(first, last);
    }

    private void writeCells(ExcelRow row, HSSFRow poiRow) {
        // Cells are counted from the row's allocated cells, so the column limit applies to what
        // the row holds, not to the sheet's used range.
        int cellsNumber = row.getAllocatedCells().size();

        if (cellsNumber > XlsSaveOptions.getDefault().getMaxColumns()) {
            throw new SpreadsheetException("Maximum number of columns in XLS file is 256 and " +
                    "your file uses " + cellsNumber + " columns");
        }

        // A POI cell is created for every allocated index, including empty ones, so that
        // merged-range output can later find its first cell.
        for (int i = 0; i < cellsNumber; i++) {
            writeCell(row.getCell(i), poiRow.createCell(i));
        }
    }

    private void writeCell(ExcelCell cell, HSSFCell poiCell) {
        // Cells inside a merged range are written only through the range itself in
        // writeMergedRegions; handling them here would write their content twice.
        if (cell.getMergedRange() != null) {
            return;
        }

        // The style is applied last, after writeValue has fixed the value type that writeStyle
        // checks for dates.
        writeValue(cell, poiCell);
        writeComment(cell, poiCell);
        writeFormula(cell, poiCell);
        writeHyperlink(cell, poiCell);
        writeStyle(cell, poiCell);
    }

    private void writeValue(AbstractRange range, HSSFCell poiCell) {
        // Rich text is written with its per-run fonts and bypasses the typed value handling below.
        if (range.getRawValue() instanceof com.miretia.spreadsheet.internal.zzc.RichTextValue) {
            poiCell.setCellValue(createRichText((com.miretia.spreadsheet.internal.zzc.FormattedText)
                    range.getRawValue()));
            return;
        }
        Object val = range.getValue();

        // Non-null values on sheets after index 4, or in ranges starting at row 150 or later, are
        // written as XlsSaveContext.zzaInternal instead when SpreadsheetInfo.zzbInternal() is false and
        // workbookWriter.zzeInternal() is 0 or less. Empty values never take this branch.
        if (!SpreadsheetInfo.zzbInternal() &&
                (worksheet.getIndex() > 4 ||
                        range.asCellRange().getFirstRowIndex() >= 150) &&
                val != null && workbookWriter.zzeInternal() <= 0) {
            workbookWriter.zzaInternal(20);
            poiCell.setCellValue(XlsSaveContext.zzaInternal);
        } else {
            // Each supported Java type maps to the matching POI setter. EMPTY leaves the cell
            // blank, and any unlisted type is written as its toString text.
            switch (TypeCode.of(val)) {

                case BOOLEAN:
                    poiCell.setCellValue((boolean) val);
                    break;
                case BYTE:
                    poiCell.setCellValue((byte) val);
                    break;
                case SHORT:
                    poiCell.setCellValue((short) val);
                    break;
                case INTEGER:
                    poiCell.setCellValue((int) val);
                    break;
                case LONG:
                    poiCell.setCellValue((long) val);
                    break;
                case FLOAT:
                    poiCell.setCellValue((float) val);
                    break;
                case DOUBLE:
                    poiCell.setCellValue((double) val);
                    break;
                case STRING:
                    poiCell.setCellValue((String) val);
                    break;
                case BIG_DECIMAL:
                    // BigDecimal is stored as a double, since XLS cells hold only doubles; digits
                    // beyond double precision are lost.
                    poiCell.setCellValue(((BigDecimal) val).doubleValue());
                    break;

                case LOCAL_DATE_TIME:
                    // Dates become serial numbers in the workbook's date system, so the same date
                    // gives a different number when the 1904 system is on.
                    poiCell.setCellValue(Intervals.toSerialDate((LocalDateTime) val,
                            worksheet.getParent().isUse1904DateSystem()));
                    break;
                case CHARACTER:
                    // A single char is written as a one-character string.
                    poiCell.setCellValue(String.valueOf((char) val));
                    break;
                case EMPTY:
                    break;
                default:
                    poiCell.setCellValue(val.toString());
                    break;
            }
        }
    }

    private HSSFRichTextString createRichText(com.miretia.spreadsheet.internal.zzc.FormattedText formatting) {

        // The full concatenated text is set first; fonts are then laid over character ranges of
        // it.
        HSSFRichTextString richText = creationHelper.createRichTextString(formatting.getRuns().getText());

        int index = 0;

        // index keeps the running start offset of each run. For runs "ab" without a font and "cde"
        // with a font, the font is applied to the range 2..5. Runs without a font still advance
        // the offset.
        for (com.miretia.spreadsheet.internal.zzc.RichTextRun portion :
                formatting.getRuns()) {
            if (portion.hasFont()) {
                richText.applyFont(index, index + portion.getText().length(),
                        styleCache.getFont(portion.getFont()));
            }
            index += portion.getText().length();
        }

        return richText;
    }

    private void writeComment(AbstractRange range, HSSFCell poiCell) {
        ExcelComment comment = range.getComment();
        // Ranges without a comment add nothing to the patriarch.
        if (!comment.exists()) {
            return;
        }

        HSSFClientAnchor anchor = (HSSFClientAnchor) creationHelper.createClientAnchor();

        // The default placement applies only when neither corner is given: two columns right of
        // the last column, six rows tall. A comment on column 2, row 4 spans columns 4..6 and rows
        // 4..10.
        if (comment.getTopLeftCell() == null && comment.getBottomRightCell() == null) {

            if (range instanceof CellRange) {
                CellRange cellRange = (CellRange) range;

                anchor.setCol1(cellRange.getLastColumnIndex() + 2);
                anchor.setRow1(cellRange.getFirstRowIndex());

                anchor.setCol2(cellRange.getLastColumnIndex() + 4);
                anchor.setRow2(cellRange.getFirstRowIndex() + 6);
            } else if (range instanceof ExcelCell) {
                ExcelCell cellRange = (ExcelCell) range;

                anchor.setCol1(cellRange.getColumn().getIndex() + 2);
                anchor.setRow1(cellRange.getRow().getIndex());

                anchor.setCol2(cellRange.getColumn().getIndex() + 4);
                anchor.setRow2(cellRange.getRow().getIndex() + 6);
            }
        }

        // An explicit corner overrides the default one. Its offsets are converted from EMU to
        // twips before being set on the anchor.
        if (comment.getTopLeftCell() != null) {
            anchor.setCol1(comment.getTopLeftCell().getColumn().getIndex());
            anchor.setDx1((int) LengthUnitConverter.convert(comment.getTopLeftCell().getColumnOffset(),
                    LengthUnit.EMU, LengthUnit.TWIP));
            anchor.setRow1(comment.getTopLeftCell().getRow().getIndex());
            anchor.setDy1((int) LengthUnitConverter.convert(comment.getTopLeftCell().getRowOffset(),
                    LengthUnit.EMU, LengthUnit.TWIP));
        }
        if (comment.getBottomRightCell() != null) {
            anchor.setCol2(comment.getBottomRightCell().getColumn().getIndex());
            anchor.setDx2((int) LengthUnitConverter.convert(comment.getBottomRightCell().getColumnOffset(),
                    LengthUnit.EMU, LengthUnit.TWIP));
            anchor.setRow2(comment.getBottomRightCell().getRow().getIndex());
            anchor.setDy2((int) LengthUnitConverter.convert(comment.getBottomRightCell().getRowOffset(),
                    LengthUnit.EMU, LengthUnit.TWIP));
        }

        // The anchor passed to createCellComment is set again on the comment after the text is
        // filled in.
        HSSFComment poiComment = patriarch.createCellComment(anchor);
        poiComment.setString(new HSSFRichTextString(comment.getText()));
        poiComment.setAnchor(anchor);
        poiComment.setAuthor(comment.getAuthor());
        poiComment.setVisible(comment.isVisible());

        // Attaching the comment to the cell makes it the cell's note in the saved file.
        poiCell.setCellComment(poiComment);
    }

    private void writeFormula(AbstractRange range, HSSFCell poiCell) {
        String formula = range.getFormula();
        if (formula != null) {
            // The formula is converted into POI syntax before being set. It is written after
            // writeValue, so a cell that has both ends up holding the formula.
            poiCell.setCellFormula(FormulaConverter.toPoiFormula(formula));
        }
    }

    private void writeHyperlink(ExcelCell cell, HSSFCell poiCell) {
        // A single cell gives a one-by-one link area, with first and last row equal and first and
        // last column equal.
        writeHyperlink(cell, poiCell, cell.getRow().getIndex(), cell.getRow().getIndex(),
                cell.getColumn().getIndex(), cell.getColumn().getIndex());
    }

    private void writeHyperlink(MergedRange mergedRange, HSSFCell poiCell) {
        // A merged range links its whole area, from its first to its last row and column.
        writeHyperlink(mergedRange, poiCell, mergedRange.getFirstRowIndex(), mergedRange.getLastRowIndex(),
                mergedRange.getFirstColumnIndex(), mergedRange.getLastColumnIndex());
    }

    private void writeHyperlink(AbstractRange range, HSSFCell poiCell, int firstRow,
                                int lastRow, int firstColumn, int lastColumn) {
        SpreadsheetHyperlink hyperlink = range.getHyperlink();
        // Ranges without a hyperlink are skipped before any POI object is created.
        if (!hyperlink.exists()) {
            return;
        }

        HSSFHyperlink poiHyperlink = (HSSFHyperlink) creationHelper.createHyperlink(hyperlinkType(hyperlink));
        poiHyperlink.setFirstRow(firstRow);
        poiHyperlink.setLastRow(lastRow);
        poiHyperlink.setFirstColumn(firstColumn);
        poiHyperlink.setLastColumn(lastColumn);

        poiCell.setHyperlink(poiHyperlink);

        // The tooltip becomes the POI label, and the location becomes the address; each is set
        // only when it is non-empty.
        if (!com.miretia.internal.core.Strings.isNullOrEmpty(hyperlink.getToolTip())) {
            poiHyperlink.setLabel(hyperlink.getToolTip());
        }

        if (!com.miretia.internal.core.Strings.isNullOrEmpty(hyperlink.getLocation())) {
            poiHyperlink.setAddress(hyperlink.getLocation());
        }
    }

    /**
     * Links that are not external point inside the workbook. External locations that
     * Strings.startsWith matches with "mailto" become e-mail links, and all others become URLs.
     */
    private HyperlinkType hyperlinkType(SpreadsheetHyperlink hyperlink) {
        if (!hyperlink.isExternal()) {
            return HyperlinkType.DOCUMENT;
        } else if (com.miretia.internal.core.Strings.startsWith(hyperlink.getLocation(), "mailto")) {
            return HyperlinkType.EMAIL;
        } else {
            return HyperlinkType.URL;
        }
    }

    private void writeStyle(AbstractRange range, HSSFCell poiCell) {
        // Date values get a style even when the style is the default, because writeValue stores
        // them as serial numbers that would otherwise show as plain numbers.
        if (!range.getStyle().isDefault() ||
                TypeCode.of(range.getValue()) == TypeCode.LOCAL_DATE_TIME) {
            poiCell.setCellStyle(styleCache.getCellStyle(range));
        }
    }

    private void writeMergedRegions() {
        for (MergedRange mergedRange : worksheet.getMergedRanges().getRanges()) {
            // A range whose first row was not written (past the free rows) is left out.
            if (sheet.getRow(mergedRange.getFirstRowIndex()) == null)
                continue;
            // The region spans the range's first to last rows and columns; the cell at its
            // top-left corner carries its content.
            CellRangeAddress cra = new CellRangeAddress(mergedRange.getFirstRowIndex(),
                    mergedRange.getLastRowIndex(), mergedRange.getFirstColumnIndex(),
                    mergedRange.getLastColumnIndex());

            sheet.addMergedRegion(cra);

            HSSFCell poiCell = sheet.getRow(mergedRange.getFirstRowIndex())
                    .getCell(mergedRange.getFirstColumnIndex());

            // The same steps as writeCell, applied to the range, since writeCell skipped each cell
            // belonging to it.
            writeValue(mergedRange, poiCell);
            writeComment(mergedRange, poiCell);
            writeFormula(mergedRange, poiCell);
            writeHyperlink(mergedRange, poiCell);
            writeStyle(mergedRange, poiCell);
            // Borders are applied over the whole region after the top-left cell has its style.
            styleCache.applyRegionBorders(mergedRange, cra, sheet);
        }
    }

    private void writeHeadersFooters() {
        if (!worksheet.hasHeadersFooters()) {
            return;
        }

        // Only the default-page header and footer are written; each of the three sections is
        // copied as its raw content string.
        HeaderFooter header = worksheet.getHeadersFooters().getDefaultPage().getHeader();
        HSSFHeader poiHeader = sheet.getHeader();
        poiHeader.setCenter(header.getCenterSection().getContent());
        poiHeader.setLeft(header.getLeftSection().getContent());
        poiHeader.setRight(header.getRightSection().getContent());

        HeaderFooter footer = worksheet.getHeadersFooters().getDefaultPage().getFooter();
        HSSFFooter poiFooter = sheet.getFooter();
        poiFooter.setCenter(footer.getCenterSection().getContent());
        poiFooter.setLeft(footer.getLeftSection().getContent());
        poiFooter.setRight(footer.getRightSection().getContent());
    }

    private void writePanes() {
        if (!worksheet.hasSplitOrFreezePanes()) {
            return;
        }

        WorksheetPanes panes = worksheet.getPanes();
        // A split pane passes the active pane through toPaneIndex; a freeze pane has no
        // active-pane argument. In both cases the split sizes are cast to int, so fractions are
        // cut off.
        if (panes.getState() == PanesState.SPLIT) {
            // The top-left cell position is turned into a row and column pair for the scroll
            // position of the lower-right pane.
            RowColumn rowColumn = CellRange.positionToRowColumn(panes.getTopLeftCell());
            sheet.createSplitPane((int) panes.getXSplit(), (int) panes.getYSplit(), rowColumn.getColumn(),
                    rowColumn.getRow(), toPaneIndex(panes.getActivePane()));
        } else {
            RowColumn rowColumn = CellRange.positionToRowColumn(panes.getTopLeftCell());
            sheet.createFreezePane((int) panes.getXSplit(), (int) panes.getYSplit(), rowColumn.getColumn(),
                    rowColumn.getRow());
        }
    }

    private int toPaneIndex(PanePosition paneIndex) {
        // Maps the pane position to the index POI expects, from BOTTOM_RIGHT as 0 to TOP_LEFT as
        // 3; any other value throws.
        switch (paneIndex) {
            case BOTTOM_RIGHT:
                return 0;
            case TOP_RIGHT:
                return 1;
            case BOTTOM_LEFT:
                return 2;
            case TOP_LEFT:
                return 3;
            default:
                throw new IllegalStateException();
        }
    }

    private void writePageBreaks() {
        for (HorizontalPageBreak hpb : worksheet.getHorizontalPageBreaks()) {
            if (hpb.getFirstColumn() == 0 && hpb.getLastColumn() == worksheet.getHorizontalPageBreaks().getFullWidthLastColumn()) {
                // POI puts the break after the given row, so a break stored at row 10 is passed as
                // 9. Only breaks spanning the full width, from column 0 to the collection's
                // getFullWidthLastColumn bound, are written. Partial breaks are dropped.
                sheet.setRowBreak(hpb.getRow() - 1);
            }
        }
        for (VerticalPageBreak vpb : worksheet.getVerticalPageBreaks()) {
            if (vpb.getFirstRow() == 0 && vpb.getLastRow() == worksheet.getVerticalPageBreaks().getFullHeightLastRow()) {
                // Vertical breaks follow the same rule: only full-height breaks from row 0 are
                // written, one column earlier than stored.
                sheet.setColumnBreak(vpb.getColumn() - 1);
            }
        }
    }

    private void writePictures() throws IOException {
        for (ExcelPicture picture : worksheet.getPictures()) {
            // Formats with no HSSF picture type get -1 and are skipped without adding data to the
            // workbook.
            int pictureType = toPictureType(picture.getPictureFormat());
            if (pictureType == -1) {
                continue;
            }
            // The picture bytes are added to the workbook first; the returned index links the
            // drawing to them.
            int pictureIndex = workbookWriter.getWorkbook().addPicture
                    (picture.getSource().readData(), pictureType);

            ExcelDrawingPosition position = picture.getPosition();

            HSSFClientAnchor anchor = new HSSFClientAnchor();
            anchor.setAnchorType(toAnchorType(position.getMode()));
            // Both corners take their row and column indexes from the position, while their
            // offsets are turned into fractions of the cell size by toDx and toDy.
            anchor.setRow1(position.getFrom().getRow().getIndex());
            anchor.setCol1(position.getFrom().getColumn().getIndex());
            anchor.setRow2(position.getTo().getRow().getIndex());
            anchor.setCol2(position.getTo().getColumn().getIndex());
            anchor.setDx1(toDx(position.getFrom()));
            anchor.setDy1(toDy(position.getFrom()));
            anchor.setDx2(toDx(position.getTo()));
            anchor.setDy2(toDy(position.getTo()));

            patriarch.createPicture(anchor, pictureIndex);
        }
    }

    private int toPictureType(ExcelPictureFormat pictureFormat) {
        switch (pictureFormat) {
            case JPEG:
                return HSSFWorkbook.PICTURE_TYPE_JPEG;
            case PNG:
                return HSSFWorkbook.PICTURE_TYPE_PNG;
            case EMF:
                return HSSFWorkbook.PICTURE_TYPE_EMF;
            case WMF:
                return HSSFWorkbook.PICTURE_TYPE_WMF;
            default:
                return -1;
        }
    }

    /**
     * Each positioning mode maps to one POI anchor type; an unknown mode throws.
     */
    private ClientAnchor.AnchorType toAnchorType(PositioningMode positioningMode) {
        switch (positioningMode) {
            case FREE_FLOATING:
                return ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE;
            case MOVE:
                return ClientAnchor.AnchorType.MOVE_DONT_RESIZE;
            case MOVE_AND_SIZE:
                return ClientAnchor.AnchorType.MOVE_AND_RESIZE;
            default:
                throw new IllegalStateException();
        }
    }

    // horizontal offset in 1/1024 of the column width
    private int toDx(AnchorCell anchorCell) {
        // An offset of 360 twips in a 1440-twip-wide column gives 0.25 * 1024 = 256.
        return (int) Math.round((anchorCell.getColumnOffset(LengthUnit.TWIP) /
                anchorCell.getColumn().getWidth(LengthUnit.TWIP)) * 1024);
    }

    // vertical offset in 1/255 of the row height
    private int toDy(AnchorCell anchorCell) {
        // An offset of 720 twips in a 1440-twip-high row gives 0.5 * 255 = 127.5, which rounds to
        // 128.
        return (int) Math.round((anchorCell.getRowOffset(LengthUnit.TWIP) /
                anchorCell.getRow().getHeight(LengthUnit.TWIP)) * 255);
    }

    private void writePrintOptions() {
        HSSFPrintSetup printSetup = sheet.getPrintSetup();
        ExcelPrintOptions po = worksheet.getPrintOptions();

        // Each numeric option is cast to short, so values outside the short range wrap.
        printSetup.setScale((short) po.getAutomaticPageBreakScalingFactor());
        printSetup.setDraft(po.isDraftQuality());
        printSetup.setFitHeight((short) po.getFitWorksheetHeightToPages());
        printSetup.setFitWidth((short) po.getFitWorksheetWidthToPages());
        printSetup.setCopies((short) po.getNumberOfCopies());
        printSetup.setLandscape(!po.isPortrait());
        printSetup.setNoColor(po.isPrintBlackWhite());
        printSetup.setNotes(po.isPrintCellNotes());
        // Sets or clears bit 0x200 of the options word according to isPrintNotesSheetEnd and keeps
        // the other bits as they were read.
        printSetup.setOptions((short) (po.isPrintNotesSheetEnd() ? printSetup.getOptions() | 0x200 : printSetup.getOptions() & ~0x200));
        printSetup.setLeftToRight(po.isPrintPagesInRows());
        printSetup.setHResolution((short) po.getPrintResolution());
        printSetup.setVResolution((short) po.getVerticalPrintResolution());
        printSetup.setPageStart((short) po.getStartPageNumber());
        printSetup.setUsePage(po.isUseStartPageNumber());
        short paperSize = toPaperSize(po.getPaperType());
        // -1 from toPaperSize means no mapping exists, so the paper size stays as it was.
        if (paperSize != -1) {
            printSetup.setPaperSize(paperSize);
        }

        // Margins are set on the sheet rather than on the print setup.
        sheet.setMargin(Sheet.BottomMargin, po.getBottomMargin());
        sheet.setMargin(Sheet.LeftMargin, po.getLeftMargin());
        sheet.setMargin(Sheet.TopMargin, po.getTopMargin());
        sheet.setMargin(Sheet.RightMargin, po.getRightMargin());
        sheet.setMargin(Sheet.HeaderMargin, po.getHeaderMargin());
        sheet.setMargin(Sheet.FooterMargin, po.getFooterMargin());
        sheet.setHorizontallyCenter(po.isHorizontalCentered());
        sheet.setVerticallyCenter(po.isVerticalCentered());
        sheet.setPrintGridlines(po.isPrintGridlines());
        sheet.setPrintRowAndColumnHeadings(po.isPrintHeadings());
        sheet.setFitToPage(po.isFitToPage());
    }

    private short toPaperSize(PaperType paperType) {
        // Most paper types map to named HSSFPrintSetup constants; two are given as numeric codes,
        // and unlisted types return -1.
        switch (paperType) {
            case LETTER:
                return HSSFPrintSetup.LETTER_PAPERSIZE;
            case LEGAL:
                return HSSFPrintSetup.LEGAL_PAPERSIZE;
            case EXECUTIVE:
                return HSSFPrintSetup.EXECUTIVE_PAPERSIZE;
            case A3:
                return HSSFPrintSetup.A3_PAPERSIZE;
            case A4:
                return HSSFPrintSetup.A4_PAPERSIZE;
            case A5:
                return HSSFPrintSetup.A5_PAPERSIZE;
            case B4:
                return HSSFPrintSetup.B4_PAPERSIZE;
            case PAPER_11x17:
                return 17;
            case ENVELOPE_DL:
                return HSSFPrintSetup.ENVELOPE_DL_PAPERSIZE;
            case ENVELOPE_C5:
                return 28;
            case B5:
                return HSSFPrintSetup.B5_PAPERSIZE;
            default:
                return -1;
        }
    }

    private void writeViewOptions() {
        ExcelViewOptions options = worksheet.getViewOptions();
        // Each view flag is copied one-to-one onto the sheet.
        sheet.setDisplayFormulas(options.isShowFormulas());
        sheet.setDisplayGridlines(options.isShowGridLines());
        sheet.setDisplayRowColHeadings(options.isShowSheetHeaders());
        sheet.setDisplayZeros(options.isShowZeroValues());
        sheet.setRightToLeft(options.isShowColumnsFromRightToLeft());
        sheet.setRowSumsBelow(options.isOutlineRowButtonsBelow());
        sheet.setRowSumsRight(options.isOutlineColumnButtonsRight());
        sheet.setZoom(options.getZoom());
        // Sets the first visible row and column, which decide where the sheet opens scrolled to.
        sheet.showInPane(options.getFirstVisibleRow(),
                options.getFirstVisibleColumn());
    }

    /**
     * Assumes the worksheet's index equals the HSSF sheet's position in the workbook returned by
     * getWorkbook.
     */
    private void writeVisibility() {
        workbookWriter.getWorkbook().setSheetVisibility(worksheet.getIndex(),
                toSheetVisibility(worksheet.getVisibility()));
    }

    private SheetVisibility toSheetVisibility(com.miretia.spreadsheet.SheetVisibility visibility) {
        // Maps the library's visibility one-to-one onto POI's enum of the same name; any other
        // value throws.
        switch (visibility) {
            case VISIBLE:
                return SheetVisibility.VISIBLE;
            case HIDDEN:
                return SheetVisibility.HIDDEN;
            case VERY_HIDDEN:
                return SheetVisibility.VERY_HIDDEN;
            default:
                throw new IllegalStateException();
        }
    }
}
