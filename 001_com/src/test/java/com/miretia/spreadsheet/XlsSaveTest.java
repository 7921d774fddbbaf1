/*
 * Round-trips ExcelFile models through their xls save path and reads the written file back with
 * the HSSF reader, so each assertion checks what the binary writer kept. Each test builds a
 * workbook in memory and calls saveAndRead. That method writes into a fresh temporary folder and
 * reopens the file, and the test then inspects the HSSF objects. The tests cover cell values, rich
 * text, dates and styles; row and column layout with merges; comments, hyperlinks and pictures;
 * page setup, panes and sheet visibility; defined names, document properties and the active sheet;
 * validations and conditional formats. A last test checks the row and sheet counts at which saving
 * fails or content is left out.
 */
package com.miretia.spreadsheet;

import static org.junit.Assert.*;

import com.miretia.internal.core.zzb.BinaryData;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRule;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import com.miretia.spreadsheet.internal.zzc.RichTextRun;
import com.miretia.spreadsheet.internal.zzc.RichTextValue;
import com.miretia.spreadsheet.internal.zzf.HssfStyleCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Optional;
import javax.imageio.ImageIO;

import org.bellanor.apache.poi.common.usermodel.HyperlinkType;
import org.bellanor.apache.poi.hpsf.SummaryInformation;
import org.bellanor.apache.poi.hssf.usermodel.*;
import org.bellanor.apache.poi.ss.usermodel.*;
import org.bellanor.apache.poi.ss.util.CellRangeAddress;
import org.bellanor.apache.poi.ss.util.PaneInformation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XlsSaveTest {
    /**
     * TemporaryFolder gives each test its own directory and removes it afterwards, so the out.xls
     * files of different tests never collide.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call makes a new subfolder, so the second save in one test does not overwrite the first
     * file. The HSSFWorkbook is built inside the try block, before try-with-resources closes the
     * input stream.
     */
    private HSSFWorkbook saveAndRead(ExcelFile file) throws Exception {
        File out = new File(folder.newFolder(), "out.xls");
        file.save(out.getPath());
        try (InputStream in = new FileInputStream(out)) {
            return new HSSFWorkbook(in);
        }
    }

    /**
     * Row and column are zero-based, matching HSSF indices: cell(ws, 0, i) is read back as
     * sheet.getRow(0).getCell(i).
     */
    private static ExcelCell cell(ExcelWorksheet ws, int row, int column) {
        return ws.getRow(row).getCell(column);
    }

    @Test
    public void valuesFormulasRichTextDatesAndStyles() throws Exception {
        ExcelFile file = new ExcelFile();
        file.setUse1904DateSystem(true);
        ExcelWorksheet ws = file.addWorksheet("Data");
        Object[] values = {true, (byte) 1, (short) 2, 3, 4L, 5.5f, 6.25, "text", new BigDecimal("7.5"), 'c'};
        for (int i = 0; i < values.length; i++)
            cell(ws, 0, i).setValue(values[i]);
        cell(ws, 1, 0).setFormula("=SUM(B1:D1)");
        RichTextValue rich = new RichTextValue();
        ExcelFont bold = new ExcelFont();
        bold.setWeight(700);
        rich.getRuns().add(new RichTextRun("plain ", null));
        rich.getRuns().add(new RichTextRun("bold", bold));
        cell(ws, 1, 1).setValue(rich);
        RichTextValue longRich = new RichTextValue();
        ExcelFont italic = new ExcelFont();
        italic.setItalic(true);
        longRich.getRuns().add(new RichTextRun(new String(new char[80]).replace('\0', 'a'), null));
        longRich.getRuns().add(new RichTextRun("bb", bold));
        longRich.getRuns().add(new RichTextRun("c", italic));
        cell(ws, 1, 3).setValue(longRich);
        cell(ws, 1, 2).setValue(LocalDateTime.of(2020, 1, 2, 12, 0));
        CellStyle style = cell(ws, 2, 0).getStyle();
        style.getFont().setItalic(true);
        style.getFillPattern().setPattern(FillPatternStyle.SOLID, SpreadsheetColor.fromArgb(0xFFFF0000), SpreadsheetColor.EMPTY);
        style.getBorders().get(IndividualBorder.BOTTOM).setBorder(SpreadsheetColor.fromArgb(0xFF000000), LineStyle.THIN);
        style.setHorizontalAlignment(HorizontalAlignmentStyle.CENTER);
        style.setNumberFormat("0.00");
        style.setLocked(false);
        cell(ws, 2, 0).setValue(1.5);

        HSSFWorkbook wb = saveAndRead(file);
        HSSFSheet sheet = wb.getSheet("Data");
        HSSFRow row = sheet.getRow(0);
        assertTrue(row.getCell(0).getBooleanCellValue());
        for (int i = 1; i <= 6; i++)
            assertEquals(((Number) values[i]).doubleValue(), row.getCell(i).getNumericCellValue(), 1e-9);
        assertEquals("text", row.getCell(7).getStringCellValue());
        assertEquals(7.5, row.getCell(8).getNumericCellValue(), 1e-9);
        assertEquals("c", row.getCell(9).getStringCellValue());
        assertEquals("SUM(B1:D1)", sheet.getRow(1).getCell(0).getCellFormula());
        HSSFRichTextString text = sheet.getRow(1).getCell(1).getRichStringCellValue();
        assertEquals("plain bold", text.getString());
        assertEquals(6, text.getIndexOfFormattingRun(0));
        assertTrue(wb.getFontAt(text.getFontAtIndex(7)).getBold());
        HSSFRichTextString longText = sheet.getRow(1).getCell(3).getRichStringCellValue();
        assertTrue(wb.getFontAt(longText.getFontAtIndex(81)).getBold());
        assertTrue(wb.getFontAt(longText.getFontAtIndex(82)).getItalic());
        HSSFCell date = sheet.getRow(1).getCell(2);
        assertTrue(wb.getInternalWorkbook().isUsing1904DateWindowing());
        assertEquals(LocalDateTime.of(2020, 1, 2, 12, 0), date.getLocalDateTimeCellValue());
        // No number format was set on the date cell, yet it is expected to carry
        // HssfStyleCache.DATE_TIME_FORMAT after saving.
        assertEquals(HssfStyleCache.DATE_TIME_FORMAT, date.getCellStyle().getDataFormatString());
        HSSFCellStyle s = sheet.getRow(2).getCell(0).getCellStyle();
        assertTrue(wb.getFontAt(s.getFontIndexAsInt()).getItalic());
        assertEquals(FillPatternType.SOLID_FOREGROUND, s.getFillPatternEnum());
        assertArrayEquals(new short[]{255, 0, 0}, wb.getCustomPalette().getColor(s.getFillForegroundColor()).getTriplet());
        assertEquals(BorderStyle.THIN, s.getBorderBottomEnum());
        assertEquals(BorderStyle.NONE, s.getBorderTopEnum());
        assertEquals(HorizontalAlignment.CENTER, s.getAlignmentEnum());
        assertEquals("0.00", s.getDataFormatString());
        assertFalse(s.getLocked());
        // The formula cell's style was never touched, and it reads back as locked. This shows that
        // the unlocked flag stays on its own cell.
        assertTrue(sheet.getRow(1).getCell(0).getCellStyle().getLocked());
    }

    @Test
    public void rowsColumnsOutlinesAndMergedRegions() throws Exception {
        ExcelFile file = new ExcelFile();
        ExcelWorksheet ws = file.addWorksheet("Grid");
        ws.getRow(0).setHeight(600);
        ws.getRow(1).setHidden(true);
        ws.getColumn(1).setWidth(5000);
        ws.getColumn(2).setHidden(true);
        for (int r = 3; r <= 5; r++)
            ws.getRow(r).setOutlineLevel(1);
        ws.getRow(3).setCollapsed(true);
        ws.getColumn(4).setOutlineLevel(1);
        ws.getColumn(5).setOutlineLevel(1);
        CellRange merged = ws.getCells().getSubrangeAbsolute(7, 0, 8, 2);
        merged.setMerged(true);
        cell(ws, 7, 0).setValue("merged");
        merged.getStyle().getBorders().get(IndividualBorder.TOP).setBorder(SpreadsheetColor.fromArgb(0xFF000000), LineStyle.THICK);
        cell(ws, 9, 0).setValue(1);
        // a column style equal to a cell's style: the cell keeps its top border
        cell(ws, 10, 6).getStyle().getBorders().get(IndividualBorder.TOP).setBorder(SpreadsheetColor.fromArgb(0xFF000000), LineStyle.THICK);
        ws.getColumn(6).getStyle().getBorders().get(IndividualBorder.TOP).setBorder(SpreadsheetColor.fromArgb(0xFF000000), LineStyle.THICK);

        HSSFSheet sheet = saveAndRead(file).getSheet("Grid");
        assertEquals(600, sheet.getRow(0).getHeight());
        assertTrue(sheet.getRow(1).getZeroHeight());
        assertEquals(5000, sheet.getColumnWidth(1));
        assertTrue(sheet.isColumnHidden(2));
        assertFalse(sheet.isColumnHidden(1));
        assertEquals(1, sheet.getRow(4).getOutlineLevel());
        assertEquals(0, sheet.getRow(6) == null ? 0 : sheet.getRow(6).getOutlineLevel());
        assertTrue(sheet.getRow(4).getZeroHeight());
        assertEquals(1, sheet.getColumnOutlineLevel(5));
        assertEquals(1, sheet.getNumMergedRegions());
        assertEquals("A8:C9", sheet.getMergedRegion(0).formatAsString());
        assertEquals("merged", sheet.getRow(7).getCell(0).getStringCellValue());
        assertEquals(BorderStyle.THICK, sheet.getRow(7).getCell(2).getCellStyle().getBorderTopEnum());
        assertEquals(BorderStyle.THICK, sheet.getRow(10).getCell(6).getCellStyle().getBorderTopEnum());
    }

    @Test
    public void commentsHyperlinksAndPictures() throws Exception {
        ExcelFile file = new ExcelFile();
        ExcelWorksheet ws = file.addWorksheet("Links");
        file.addWorksheet("Other");
        ExcelComment comment = cell(ws, 2, 1).getComment();
        comment.setText("note");
        comment.setAuthor("me");
        cell(ws, 2, 1).setValue("x");
        String[][] links = {{"https://example.org/", "true"}, {"mailto:a@b.c", "true"}, {"file:///tmp/a.txt", "true"},
                {"'Other'!A1", "false"}};
        for (int i = 0; i < links.length; i++) {
            SpreadsheetHyperlink link = cell(ws, 4 + i, 0).getHyperlink();
            link.setLocation(links[i][0]);
            link.setExternal(Boolean.parseBoolean(links[i][1]));
            cell(ws, 4 + i, 0).setValue("link");
        }
        // A blank 4x4 RGB image is encoded to PNG bytes with ImageIO, giving real image data to
        // wrap in BinaryData for the picture source.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ExcelPicture picture = ExcelPicture.create(com.miretia.spreadsheet.internal.zzd.PictureSource.create(
                new BinaryData(png.toByteArray()), null, Optional.empty()), ExcelPictureFormat.PNG);
        AnchorCell from = new AnchorCell(ws.getColumn(3), ws.getRow(1), 0, 0);
        AnchorCell to = new AnchorCell(ws.getColumn(5), ws.getRow(6), 0, 0);
        ws.getPictures().add(picture, ExcelDrawingPosition.twoCellAnchor(ws, from, to), false);

        HSSFWorkbook wb = saveAndRead(file);
        HSSFSheet sheet = wb.getSheet("Links");
        HSSFComment poiComment = sheet.getRow(2).getCell(1).getCellComment();
        assertEquals("note", poiComment.getString().getString());
        assertEquals("me", poiComment.getAuthor());
        // The comment belongs to column 1, yet its box is expected to start at column 3.
        assertEquals(3, poiComment.getClientAnchor().getCol1());
        HyperlinkType[] types = {HyperlinkType.URL, HyperlinkType.EMAIL, HyperlinkType.URL, HyperlinkType.DOCUMENT};
        for (int i = 0; i < links.length; i++) {
            HSSFHyperlink link = sheet.getRow(4 + i).getCell(0).getHyperlink();
            assertEquals(types[i], link.getTypeEnum());
            assertEquals(links[i][0], link.getAddress());
        }
        // The workbook holds one picture in total, and the picture shape is found among the
        // patriarch's children by type rather than by position.
        assertEquals(1, wb.getAllPictures().size());
        HSSFPicture poiPicture = (HSSFPicture) sheet.getDrawingPatriarch().getChildren().stream()
                .filter(shape -> shape instanceof HSSFPicture).findFirst().get();
        HSSFClientAnchor anchor = poiPicture.getClientAnchor();
        assertEquals(3, anchor.getCol1());
        assertEquals(1, anchor.getRow1());
        assertEquals(5, anchor.getCol2());
        assertEquals(6, anchor.getRow2());
    }

    @Test
    public void headersPanesBreaksPrintViewAndVisibility() throws Exception {
        ExcelFile file = new ExcelFile();
        ExcelWorksheet ws = file.addWorksheet("Page");
        ExcelWorksheet split = file.addWorksheet("Split");
        file.addWorksheet("Hidden").setVisibility(SheetVisibility.HIDDEN);
        ws.getHeadersFooters().getDefaultPage().getHeader().getCenterSection().setContent("&P");
        ws.getHeadersFooters().getDefaultPage().getFooter().getLeftSection().setContent("foot");
        // A frozen pane counts its split in cells: 1 column and 2 rows. The split pane below uses
        // 2000 and 1000 as positions, and its top-left C4 reads back as top row 3, the zero-based
        // row of C4.
        ws.getPanes().setState(PanesState.FROZEN);
        ws.getPanes().setXSplit(1);
        ws.getPanes().setYSplit(2);
        ws.getPanes().setTopLeftCell("B3");
        split.getPanes().setState(PanesState.SPLIT);
        split.getPanes().setXSplit(2000);
        split.getPanes().setYSplit(1000);
        split.getPanes().setTopLeftCell("C4");
        split.getPanes().setActivePane(PanePosition.BOTTOM_RIGHT);
        ws.getHorizontalPageBreaks().add(10);
        ws.getVerticalPageBreaks().add(4);
        ExcelPrintOptions print = ws.getPrintOptions();
        print.setPortrait(false);
        print.setPaperType(PaperType.A4);
        print.setPrintNotesSheetEnd(true);
        print.setNumberOfCopies(2);
        print.setLeftMargin(1.25);
        print.setPrintGridlines(true);
        ws.getViewOptions().setZoom(150);
        ws.getViewOptions().setShowGridLines(false);
        cell(ws, 0, 0).setValue(1);

        HSSFWorkbook wb = saveAndRead(file);
        HSSFSheet sheet = wb.getSheet("Page");
        assertEquals("&P", sheet.getHeader().getCenter());
        assertEquals("foot", sheet.getFooter().getLeft());
        PaneInformation pane = sheet.getPaneInformation();
        assertTrue(pane.isFreezePane());
        assertEquals(1, pane.getVerticalSplitPosition());
        assertEquals(2, pane.getHorizontalSplitPosition());
        PaneInformation splitPane = wb.getSheet("Split").getPaneInformation();
        assertFalse(splitPane.isFreezePane());
        assertEquals(2000, splitPane.getVerticalSplitPosition());
        assertEquals(3, splitPane.getHorizontalSplitTopRow());
        assertEquals(PaneInformation.PANE_LOWER_RIGHT, splitPane.getActivePane());
        assertArrayEquals(new int[]{9}, sheet.getRowBreaks());
        assertArrayEquals(new int[]{3}, sheet.getColumnBreaks());
        HSSFPrintSetup setup = sheet.getPrintSetup();
        assertTrue(setup.getLandscape());
        assertEquals(HSSFPrintSetup.A4_PAPERSIZE, setup.getPaperSize());
        assertEquals(0x200, setup.getOptions() & 0x200);
        assertEquals(2, setup.getCopies());
        assertEquals(1.25, sheet.getMargin(Sheet.LeftMargin), 1e-9);
        assertTrue(sheet.isPrintGridlines());
        assertFalse(sheet.isDisplayGridlines());
        assertEquals(0, wb.getSheet("Split").getPrintSetup().getOptions() & 0x200);
        // Ordinals are compared because the model's SheetVisibility and POI's SheetVisibility are
        // different enums. Index 2 is the "Hidden" sheet.
        assertEquals(SheetVisibility.HIDDEN.ordinal(), wb.getSheetVisibility(2).ordinal());
        assertEquals(org.bellanor.apache.poi.ss.usermodel.SheetVisibility.VISIBLE, wb.getSheetVisibility(0));
    }

    @Test
    public void definedNamesPropertiesAndActiveSheet() throws Exception {
        ExcelFile file = new ExcelFile();
        for (int i = 0; i < 7; i++)
            file.addWorksheet("S" + i).getRow(0).getCell(0).setValue(i);
        file.getDefinedNames().addDefinedName("Total", "S0!$A$1:$A$3", -1);
        file.getDefinedNames().addDefinedName("Local", "S1!$B$2", 1);
        file.getDefinedNames().addDefinedName("Consts", "{1,2,3}", -1);
        file.getDefinedNames().addDefinedName("Unwritten", "S6!$A$1", 6);
        file.getDefinedNames().addDefinedName("Bad name", "S0!$A$1", -1);
        file.getDocumentProperties().setBuiltIn(BuiltInDocumentProperties.TITLE, "Title");
        file.getDocumentProperties().setBuiltIn(BuiltInDocumentProperties.AUTHOR, "Author");
        file.getDocumentProperties().setBuiltIn(BuiltInDocumentProperties.DATE_CONTENT_CREATED, "2021-03-04T05:06:07");
        file.getDocumentProperties().getCustom().put("Project", "X");
        file.getWorksheets().setActiveWorksheet(file.getWorksheet(2));

        HSSFWorkbook wb = saveAndRead(file);
        assertEquals(2, wb.getNumberOfNames());
        assertEquals("S0!$A$1:$A$3", wb.getName("Total").getRefersToFormula());
        HSSFName local = wb.getName("Local");
        assertEquals(1, local.getSheetIndex());
        assertNull(wb.getName("Consts"));
        SummaryInformation info = wb.getSummaryInformation();
        assertEquals("Title", info.getTitle());
        assertEquals("Author", info.getAuthor());
        assertNotNull(info.getCreateDateTime());
        assertEquals("X", wb.getDocumentSummaryInformation().getCustomProperties().get("Project"));
        assertEquals(2, wb.getActiveSheetIndex());
        // the active sheet is one that the free mode does not write
        file.getWorksheets().setActiveWorksheet(file.getWorksheet(6));
        // When the chosen active sheet is not in the written file, index 0 is expected instead.
        assertEquals(0, saveAndRead(file).getActiveSheetIndex());
    }

    @Test
    public void validationsAndConditionalFormats() throws Exception {
        ExcelFile file = new ExcelFile();
        ExcelWorksheet ws = file.addWorksheet("Rules");
        // Covers rows 0-4 of column 0. The quoted comma-separated formula reads back as the
        // explicit list values a, b and c.
        DataValidation list = new DataValidation(ws.getCells().getSubrangeAbsolute(0, 0, 4, 0));
        list.setType("list");
        list.setFormula1("\"a,b,c\"");
        ws.getDataValidations().add(list);
        DataValidation whole = new DataValidation(ws.getCells().getSubrangeAbsolute(0, 1, 70000, 1));
        whole.setType("whole");
        whole.setOperator("greaterThan");
        whole.setFormula1("5");
        ws.getDataValidations().add(whole);
        ConditionalFormatRule rule = new ConditionalFormatRule("A1:B5 D3", new FormulaCondition("=A1>5"));
        rule.getStyle().getFont().setColor(SpreadsheetColor.fromArgb(0xFF0000FF));
        ws.getConditionalFormatting().add(rule);
        cell(ws, 0, 0).setValue("a");

        HSSFSheet sheet = saveAndRead(file).getSheet("Rules");
        // The order of the validations is not assumed; each one is checked by its constraint type.
        assertEquals(2, sheet.getDataValidations().size());
        for (HSSFDataValidation dv : sheet.getDataValidations()) {
            DataValidationConstraint c = dv.getValidationConstraint();
            if (c.getValidationType() == DataValidationConstraint.ValidationType.LIST) {
                assertArrayEquals(new String[]{"a", "b", "c"}, c.getExplicitListValues());
            } else {
                assertEquals(DataValidationConstraint.ValidationType.INTEGER, c.getValidationType());
                assertEquals(DataValidationConstraint.OperatorType.GREATER_THAN, c.getOperator());
                assertEquals("B1:B65536", dv.getRegions().getCellRangeAddress(0).formatAsString());
            }
        }
        HSSFConditionalFormatting cf = sheet.getSheetConditionalFormatting().getConditionalFormattingAt(0);
        assertEquals("A1>5", cf.getRule(0).getFormula1());
        assertEquals(2, cf.getFormattingRanges().length);
        assertNotNull(cf.getRule(0).getFontFormatting());
    }

    @Test
    public void limits() throws Exception {
        ExcelFile tooLong = new ExcelFile();
        // Row index 65536 is one past the last zero-based xls row, 65535. Saving must throw with
        // that number in the message.
        tooLong.addWorksheet("Long").getRow(65536).getCell(0).setValue(1);
        File target = folder.newFile("refused.xls");
        target.delete();
        try {
            tooLong.save(target.getPath());
            fail();
        } catch (SpreadsheetException e) {
            assertTrue(e.getMessage().contains("65536"));
        }
        assertFalse(target.exists());
        try {
            // A workbook with no worksheets is refused with the message from
            // getNoWorksheetsMessage.
            new ExcelFile().save(target.getPath());
            fail();
        } catch (SpreadsheetException e) {
            assertEquals(ExcelFile.getNoWorksheetsMessage(), e.getMessage());
        }

        ExcelFile file = new ExcelFile();
        // Six sheets, 151 rows and two merges are written. The readback finds 5 sheets, rows up to
        // 149, no row 150, and only the merge at rows 0-1. The merge starting at row 160, past the
        // last written row, is absent.
        for (int i = 0; i < 6; i++)
            file.addWorksheet("S" + i);
        ExcelWorksheet first = file.getWorksheet(0);
        for (int r = 0; r < 151; r++)
            cell(first, r, 0).setValue(r);
        first.getCells().getSubrangeAbsolute(0, 1, 1, 1).setMerged(true);
        first.getCells().getSubrangeAbsolute(160, 0, 161, 1).setMerged(true);
        HSSFWorkbook wb = saveAndRead(file);
        // zzbInternal is expected to be false before the count checks that follow.
        assertFalse(SpreadsheetInfo.zzbInternal());
        assertEquals(5, wb.getNumberOfSheets());
        HSSFSheet sheet = wb.getSheetAt(0);
        assertEquals(149, sheet.getRow(149).getCell(0).getNumericCellValue(), 0);
        assertNull(sheet.getRow(150));
        assertEquals(1, sheet.getNumMergedRegions());
    }
}
