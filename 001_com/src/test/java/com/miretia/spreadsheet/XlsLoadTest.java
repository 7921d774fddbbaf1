/*
 * Checks the XLS loader. Each test builds a workbook with the HSSF model, writes it to a temporary
 * file through load, and compares what ExcelFile.load returns. The checks cover values, formulas,
 * rich text, dates, styles, sizes, outline levels, merges, names, document properties, comments,
 * links, pictures and sheet settings. ColorPalette is tested on its own, without a file. The last
 * test runs the other way, saving an ExcelFile and loading it back.
 */
package com.miretia.spreadsheet;

import static org.junit.Assert.*;

import com.miretia.spreadsheet.internal.zzc.RichTextRun;
import com.miretia.spreadsheet.internal.zzc.RichTextValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.bellanor.apache.poi.common.usermodel.HyperlinkType;
import org.bellanor.apache.poi.hpsf.CustomProperties;
import org.bellanor.apache.poi.hpsf.DocumentSummaryInformation;
import org.bellanor.apache.poi.hpsf.SummaryInformation;
import org.bellanor.apache.poi.hssf.record.DateWindow1904Record;
import org.bellanor.apache.poi.hssf.usermodel.HSSFCell;
import org.bellanor.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.bellanor.apache.poi.hssf.usermodel.HSSFFont;
import org.bellanor.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.bellanor.apache.poi.hssf.usermodel.HSSFComment;
import org.bellanor.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.bellanor.apache.poi.hssf.usermodel.HSSFName;
import org.bellanor.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.bellanor.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.bellanor.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.bellanor.apache.poi.hssf.usermodel.HSSFRow;
import org.bellanor.apache.poi.hssf.usermodel.HSSFSheet;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.bellanor.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import org.bellanor.apache.poi.ss.usermodel.BorderStyle;
import org.bellanor.apache.poi.ss.usermodel.FillPatternType;
import org.bellanor.apache.poi.ss.usermodel.FormulaError;
import org.bellanor.apache.poi.ss.usermodel.HorizontalAlignment;
import org.bellanor.apache.poi.ss.usermodel.Workbook;
import org.bellanor.apache.poi.ss.util.CellRangeAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XlsLoadTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call writes to the same file name, and TemporaryFolder.newFile throws if that file
	 * already exists, so load can run only once per test. The stream is closed before loading, so
	 * the whole workbook is on disk when it is read.
	 */
	private ExcelFile load(HSSFWorkbook workbook) throws IOException
	{
		File file = folder.newFile("test.xls");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			workbook.write(out);
		}
		return ExcelFile.load(file.getPath());
	}

	@Test
	public void valuesFormulasRichTextDatesAndStylesComeBack() throws IOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Data");
		HSSFRow row = sheet.createRow(0);
		row.createCell(0).setCellValue(1.5);
		row.createCell(1).setCellValue("text");
		row.createCell(2).setCellValue(true);
		row.createCell(3).setCellFormula("A1*2");
		HSSFCellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		HSSFCell date = row.createCell(4);
		date.setCellValue(new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6, 0));
		date.setCellStyle(dateStyle);
		row.createCell(5).setCellErrorValue(FormulaError.DIV0);
		HSSFFont bold = wb.createFont();
		bold.setBold(true);
		HSSFRichTextString rich = new HSSFRichTextString("Hello World");
		// Bolds characters 6 to 10, "World". The first run, "Hello ", keeps no font and loads with
		// a null font.
		rich.applyFont(6, 11, bold);
		row.createCell(6).setCellValue(rich);

		HSSFFont font = wb.createFont();
		font.setFontName("Arial");
		// HSSF font height is in twentieths of a point, and the loaded size keeps the value 280
		// unchanged.
		font.setFontHeight((short)280);
		font.setBold(true);
		font.setColor(HSSFColorPredefined.RED.getIndex());
		HSSFCellStyle style = wb.createCellStyle();
		style.setFont(font);
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setFillForegroundColor(HSSFColorPredefined.YELLOW.getIndex());
		style.setBorderTop(BorderStyle.THIN);
		style.setAlignment(HorizontalAlignment.CENTER);
		style.setDataFormat(wb.createDataFormat().getFormat("0.00"));
		HSSFCell styled = sheet.createRow(1).createCell(0);
		styled.setCellValue(2);
		styled.setCellStyle(style);
		HSSFCellStyle wrap = wb.createCellStyle();
		wrap.setWrapText(true);
		// Sets the style on a whole row and as a column's default; both are checked through the
		// loaded row and column styles.
		sheet.createRow(2).setRowStyle(wrap);
		sheet.setDefaultColumnStyle(7, wrap);

		ExcelWorksheet ws = load(wb).getWorksheet(0);
		assertEquals("Data", ws.getName());
		ExcelRow first = ws.getRow(0);
		assertEquals(1.5, first.getCell(0).getValue());
		assertEquals("text", first.getCell(1).getValue());
		assertEquals(true, first.getCell(2).getValue());
		assertEquals("=A1*2", first.getCell(3).getFormula());
		// A number cell with a date format comes back as LocalDateTime, and the error cell comes
		// back as its text.
		assertEquals(LocalDateTime.of(2020, 3, 4, 5, 6), first.getCell(4).getValue());
		assertEquals("#DIV/0!", first.getCell(5).getValue());
		Iterator<RichTextRun> runs = ((RichTextValue)first.getCell(6).getRawValue()).getRuns().iterator();
		assertNull(runs.next().getFont());
		RichTextRun world = runs.next();
		assertEquals("World", world.getText());
		// 700 is the weight of bold text.
		assertEquals(700, world.getFont().getWeight());

		CellStyle cellStyle = ws.getRow(1).getCell(0).getStyle();
		assertEquals("Arial", cellStyle.getFont().getName());
		assertEquals(280, cellStyle.getFont().getSize());
		assertEquals(700, cellStyle.getFont().getWeight());
		// Palette indexes come back as ARGB, red as 0xFFFF0000 and yellow as 0xFFFFFF00.
		assertEquals(0xFFFF0000, cellStyle.getFont().getColor().toArgb());
		assertEquals(FillPatternStyle.SOLID, cellStyle.getFillPattern().getPatternStyle());
		assertEquals(0xFFFFFF00, cellStyle.getFillPattern().getPatternForegroundColor().toArgb());
		assertEquals(LineStyle.THIN, cellStyle.getBorders().get(IndividualBorder.TOP).getLineStyle());
		// A border side that was never set loads as NONE.
		assertEquals(LineStyle.NONE, cellStyle.getBorders().get(IndividualBorder.LEFT).getLineStyle());
		assertEquals(HorizontalAlignmentStyle.CENTER, cellStyle.getHorizontalAlignment());
		assertEquals("0.00", cellStyle.getNumberFormat());
		assertTrue(ws.getRow(2).getStyle().isWrapText());
		assertTrue(ws.getColumn(7).getStyle().isWrapText());
		// A1 was given no style, so its loaded style is the default one.
		assertTrue(ws.getRow(0).getCell(0).getStyle().isDefault());
	}

	@Test
	public void mergedRegionsSizesHiddenAndOutlineComeBack() throws IOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		sheet.createRow(1).createCell(1).setCellValue("merged");
		// Rows 1 to 2 and columns 1 to 2 form B2:C3. The test reads the merge through its
		// bottom-right cell, and the range's value is the text of the top-left cell B2.
		sheet.addMergedRegion(new CellRangeAddress(1, 2, 1, 2));
		// Height and width are given in HSSF's units, twentieths of a point and 1/256 of a
		// character, and read back as the same numbers.
		sheet.getRow(1).setHeight((short)600);
		sheet.setColumnWidth(1, 5000);
		// A zero-height row loads as hidden, while row 3, never touched, does not.
		sheet.createRow(4).setZeroHeight(true);
		sheet.setColumnHidden(3, true);
		for (int i = 5; i <= 7; i++)
		{
			sheet.createRow(i);
		}
		// Grouping gives rows 5 to 7 and columns 4 to 5 outline level 1, while row 8, after the
		// group, stays at 0.
		sheet.groupRow(5, 7);
		sheet.groupColumn(4, 5);

		ExcelWorksheet ws = load(wb).getWorksheet(0);
		CellRange merged = ws.getRow(2).getCell(2).getMergedRange();
		assertEquals("B2:C3", merged.getName());
		assertEquals("merged", merged.getValue());
		assertEquals(600, ws.getRow(1).getHeight());
		assertEquals(5000, ws.getColumn(1).getWidth());
		assertTrue(ws.getRow(4).isHidden());
		assertFalse(ws.getRow(3).isHidden());
		assertTrue(ws.getColumn(3).isHidden());
		assertEquals(1, ws.getRow(6).getOutlineLevel());
		assertEquals(0, ws.getRow(8).getOutlineLevel());
		assertEquals(1, ws.getColumn(5).getOutlineLevel());
	}

	/**
	 * Returns the name's local sheet index and reference text joined by a space, with -1 for a
	 * workbook-wide name. It returns null when no name matches.
	 */
	private static String refersTo(ExcelFile file, String name)
	{
		for (DefinedName definedName : file.getDefinedNames())
		{
			if (definedName.getName().equals(name))
			{
				return definedName.getLocalSheetIndex() + " " + definedName.getReferences().getText();
			}
		}
		return null;
	}

	@Test
	public void definedNamesBecomeNamesOrNamedRanges() throws IOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("Sheet1");
		wb.createSheet("Sheet2");
		HSSFName global = wb.createName();
		global.setNameName("Total");
		global.setRefersToFormula("Sheet2!$A$1:$B$2");
		HSSFName local = wb.createName();
		local.setNameName("Block");
		local.setSheetIndex(1);
		local.setRefersToFormula("Sheet2!$C$3:$D$4");
		HSSFName formula = wb.createName();
		formula.setNameName("Twice");
		formula.setSheetIndex(0);
		formula.setRefersToFormula("Sheet1!$A$1*2");
		HSSFName elsewhere = wb.createName();
		elsewhere.setNameName("Elsewhere");
		elsewhere.setSheetIndex(0);
		elsewhere.setRefersToFormula("Sheet2!$E$5");
		HSSFName function = wb.createName();
		function.setNameName("Macro1");
		function.setFunction(true);

		ExcelFile file = load(wb);
		// Total stays workbook-wide. Block, which is local to the sheet it points at, comes back
		// with a quoted sheet name. Twice keeps its formula, and Elsewhere keeps index 0 though it
		// points at Sheet2. The function name Macro1 is not loaded at all.
		assertEquals("-1 Sheet2!$A$1:$B$2", refersTo(file, "Total"));
		assertEquals("1 'Sheet2'!$C$3:$D$4", refersTo(file, "Block"));
		assertEquals("0 Sheet1!$A$1*2", refersTo(file, "Twice"));
		assertEquals("0 Sheet2!$E$5", refersTo(file, "Elsewhere"));
		assertNull(refersTo(file, "Macro1"));
	}

	@Test
	public void documentPropertiesActiveSheetAndDateSystemComeBack() throws IOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("A");
		HSSFSheet second = wb.createSheet("B");
		HSSFCellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		HSSFCell date = second.createRow(0).createCell(0);
		date.setCellValue(1.0);
		date.setCellStyle(dateStyle);
		wb.setActiveSheet(1);
		((DateWindow1904Record)wb.getInternalWorkbook().findFirstRecordBySid(DateWindow1904Record.sid)).setWindowing((short)1);
		// Creates the property sets that getSummaryInformation and getDocumentSummaryInformation
		// return below.
		wb.createInformationProperties();
		SummaryInformation info = wb.getSummaryInformation();
		info.setTitle("Title");
		info.setAuthor("Author");
		info.setSubject("Subject");
		info.setComments("Comments");
		info.setKeywords("Keywords");
		info.setLastAuthor("Editor");
		info.setApplicationName("App");
		info.setCreateDateTime(com.miretia.internal.core.DateConversions.toDate(LocalDateTime.of(2021, 1, 2, 3, 4, 5)));
		info.setLastPrinted(com.miretia.internal.core.DateConversions.toDate(LocalDateTime.of(2021, 2, 3, 4, 5, 6)));
		info.setLastSaveDateTime(com.miretia.internal.core.DateConversions.toDate(LocalDateTime.of(2021, 3, 4, 5, 6, 7)));
		CustomProperties custom = new CustomProperties();
		custom.put("Project", "Load");
		// Stored as an int. assertEquals(7, Object) boxes 7 as an Integer, so the loaded value
		// must also be an Integer.
		custom.put("Count", 7);
		DocumentSummaryInformation summary = wb.getDocumentSummaryInformation();
		summary.setCustomProperties(custom);

		ExcelFile file = load(wb);
		DocumentProperties properties = file.getDocumentProperties();
		assertEquals("Title", properties.getBuiltIn().get(BuiltInDocumentProperties.TITLE));
		assertEquals("Author", properties.getBuiltIn().get(BuiltInDocumentProperties.AUTHOR));
		assertEquals("Subject", properties.getBuiltIn().get(BuiltInDocumentProperties.SUBJECT));
		assertEquals("Comments", properties.getBuiltIn().get(BuiltInDocumentProperties.COMMENTS));
		assertEquals("Keywords", properties.getBuiltIn().get(BuiltInDocumentProperties.KEYWORDS));
		assertEquals("Editor", properties.getBuiltIn().get(BuiltInDocumentProperties.LAST_SAVED_BY));
		assertEquals("App", properties.getBuiltIn().get(BuiltInDocumentProperties.APPLICATION));
		assertEquals("2021-01-02T03:04:05", properties.getBuiltIn().get(BuiltInDocumentProperties.DATE_CONTENT_CREATED));
		assertEquals("2021-02-03T04:05:06", properties.getBuiltIn().get(BuiltInDocumentProperties.DATE_LAST_PRINTED));
		// Date properties load as text in year-month-dayThour:minute:second form.
		assertEquals("2021-03-04T05:06:07", properties.getBuiltIn().get(BuiltInDocumentProperties.DATE_LAST_SAVED));
		assertEquals("Load", properties.getCustom().get("Project"));
		assertEquals(7, properties.getCustom().get("Count"));
		// The active sheet index 1 resolves to the same worksheet object that getWorksheet(1)
		// returns.
		assertSame(file.getWorksheet(1), file.getWorksheets().getActiveWorksheet());
		assertTrue(file.isUse1904DateSystem());
		assertEquals(LocalDateTime.of(1904, 1, 2, 0, 0), file.getWorksheet(1).getRow(0).getCell(0).getValue());
	}

	@Test
	public void freeModeLoadsTheFirstFiveSheets() throws IOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		for (int i = 0; i < 6; i++)
		{
			wb.createSheet("S" + i).createRow(0).createCell(0).setCellValue(i);
		}
		HSSFName local = wb.createName();
		local.setNameName("Sixth");
		local.setSheetIndex(5);
		local.setRefersToFormula("S5!$A$1");
		wb.setActiveSheet(5);

		ExcelFile file = load(wb);
		// Only the first five of the six sheets load. getWorksheet(5) returns null rather than
		// throwing, and the name local to the sixth sheet is not loaded. A value written as an int
		// comes back as a double.
		assertEquals(5, file.getWorksheets().size());
		assertEquals(4.0, file.getWorksheet(4).getRow(0).getCell(0).getValue());
		assertNull(file.getWorksheet(5));
		assertNull(refersTo(file, "Sixth"));
	}

	@Test
	public void cellsSharingOneHssfStyleGetSeparateStylesWithBorders() throws IOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFCellStyle style = wb.createCellStyle();
		style.setBorderLeft(BorderStyle.DASHED);
		style.setLeftBorderColor(HSSFColorPredefined.BLUE.getIndex());
		style.setWrapText(true);
		HSSFRow row = wb.createSheet().createRow(0);
		row.createCell(0).setCellStyle(style);
		// Both cells share one HSSF style.
		row.createCell(1).setCellStyle(style);

		HSSFCellStyle rowStyle = wb.createCellStyle();
		rowStyle.setBorderTop(BorderStyle.THICK);
		rowStyle.setTopBorderColor(HSSFColorPredefined.RED.getIndex());
		row.getSheet().createRow(2).setRowStyle(rowStyle);
		HSSFCellStyle columnStyle = wb.createCellStyle();
		columnStyle.setBorderLeft(BorderStyle.MEDIUM);
		row.getSheet().setDefaultColumnStyle(3, columnStyle);
		ExcelWorksheet ws = load(wb).getWorksheet(0);
		ExcelRow loaded = ws.getRow(0);
		// Changing the first loaded cell's style leaves the second unchanged, so each cell gets
		// its own style. Their border data still compare equal.
		loaded.getCell(0).getStyle().setWrapText(false);
		assertTrue(loaded.getCell(1).getStyle().isWrapText());
		CellBorder border = loaded.getCell(1).getStyle().getBorders().get(IndividualBorder.LEFT);
		assertEquals(LineStyle.DASHED, border.getLineStyle());
		// The blue palette index loads as 0xFF0000FF.
		assertEquals(0xFF0000FF, border.getLineColor().toArgb());
		assertEquals(loaded.getCell(0).getStyle().getBorders().getData(), loaded.getCell(1).getStyle().getBorders().getData());

		// Row and column default styles carry their borders as well.
		CellBorder top = ws.getRow(2).getStyle().getBorders().get(IndividualBorder.TOP);
		assertEquals(LineStyle.THICK, top.getLineStyle());
		assertEquals(0xFFFF0000, top.getLineColor().toArgb());
		assertEquals(LineStyle.MEDIUM, ws.getColumn(3).getStyle().getBorders().get(IndividualBorder.LEFT).getLineStyle());
	}

	@Test
	public void paletteMapsAutomaticToEmptyAndAddsMissingColours()
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		com.miretia.spreadsheet.internal.zzf.ColorPalette palette = new com.miretia.spreadsheet.internal.zzf.ColorPalette(wb);
		// Both the automatic index and 0x7FFF map to EMPTY, and EMPTY maps back to the automatic
		// index.
		assertEquals(SpreadsheetColor.EMPTY, palette.toSpreadsheetColor(HSSFColorPredefined.AUTOMATIC.getIndex()));
		assertEquals(SpreadsheetColor.EMPTY, palette.toSpreadsheetColor((short)0x7FFF));
		assertEquals(HSSFColorPredefined.AUTOMATIC.getIndex(), palette.toHssfColor(SpreadsheetColor.EMPTY.toArgb()).getIndex());
		// An ARGB equal to a palette entry gives that entry's index. A colour not in the palette
		// is added, and its new index maps back to the same ARGB.
		assertEquals(HSSFColorPredefined.RED.getIndex(), palette.toHssfColor(0xFFFF0000).getIndex());
		short added = palette.toHssfColor(0xFF123456).getIndex();
		assertEquals(0xFF123456, palette.toSpreadsheetColor(added).toArgb());
	}

	@Test
	public void commentsLinksPicturesAndSheetSettingsComeBack() throws IOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Main");
		wb.createSheet("Other");
		HSSFRow row = sheet.createRow(2);
		HSSFCell cell = row.createCell(1);
		HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
		// The anchor runs from column 3, row 2 to column 5, row 8, yet the loaded comment reports
		// no top-left cell.
		HSSFComment comment = patriarch.createCellComment(new HSSFClientAnchor(0, 0, 0, 0, (short)3, 2, (short)5, 8));
		comment.setString(new HSSFRichTextString("note"));
		comment.setAuthor("me");
		cell.setCellComment(comment);
		HSSFHyperlink link = wb.getCreationHelper().createHyperlink(HyperlinkType.DOCUMENT);
		// A DOCUMENT link points inside the workbook, so the loaded link keeps this location and
		// is not external.
		link.setAddress("Other!A1");
		row.createCell(2).setHyperlink(link);
		// addPicture returns the index that createPicture uses to place the image.
		int picture = wb.addPicture(new byte[] { (byte)0x89, 'P', 'N', 'G', 13, 10, 26, 10 }, Workbook.PICTURE_TYPE_PNG);
		// dx1 is measured in 1024ths of the column width, so 512 loads as half of column B's width
		// in EMU, within 1 EMU.
		patriarch.createPicture(new HSSFClientAnchor(512, 0, 0, 0, (short)1, 4, (short)3, 6), picture);
		sheet.getHeader().setCenter("Head");
		// Freezing one column and two rows makes B3 the top-left cell of the scrolling pane.
		sheet.createFreezePane(1, 2);
		// The break set after row index 9 is reported at row index 10.
		sheet.setRowBreak(9);
		sheet.getPrintSetup().setLandscape(true);
		sheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
		sheet.setZoom(150);
		sheet.setDisplayGridlines(false);
		// Hides the second sheet, which loads with HIDDEN visibility.
		wb.setSheetHidden(1, true);

		ExcelFile file = load(wb);
		ExcelWorksheet ws = file.getWorksheet(0);
		ExcelComment loadedComment = ws.getRow(2).getCell(1).getComment();
		assertEquals("note", loadedComment.getText());
		assertEquals("me", loadedComment.getAuthor());
		assertNull(loadedComment.getTopLeftCell());
		SpreadsheetHyperlink loadedLink = ws.getRow(2).getCell(2).getHyperlink();
		assertEquals("Other!A1", loadedLink.getLocation());
		assertFalse(loadedLink.isExternal());
		ExcelPicture loadedPicture = ws.getPictures().iterator().next();
		assertEquals(ExcelPictureFormat.PNG, loadedPicture.getPictureFormat());
		assertEquals(1, loadedPicture.getPosition().getFrom().getColumn().getIndex());
		assertEquals(ws.getColumn(1).getWidth(LengthUnit.EMU) / 2, loadedPicture.getPosition().getFrom().getColumnOffset(), 1);
		assertEquals(6, loadedPicture.getPosition().getTo().getRow().getIndex());
		assertEquals("Head", ws.getHeadersFooters().getDefaultPage().getHeader().getCenterSection().getContent());
		assertEquals(PanesState.FROZEN, ws.getPanes().getState());
		assertEquals("B3", ws.getPanes().getTopLeftCell());
		assertEquals(10, ws.getHorizontalPageBreaks().iterator().next().getRow());
		assertFalse(ws.getPrintOptions().isPortrait());
		assertEquals(PaperType.A4, ws.getPrintOptions().getPaperType());
		assertEquals(150, ws.getViewOptions().getZoom());
		assertFalse(ws.getViewOptions().isShowGridLines());
		assertEquals(SheetVisibility.HIDDEN, file.getWorksheet(1).getVisibility());
	}

	@Test
	public void workbookSavedByTheWriterLoadsBackTheSame() throws IOException
	{
		// Builds a workbook with the library's own model, saves it as XLS and loads it back.
		ExcelFile file = new ExcelFile();
		ExcelWorksheet ws = file.addWorksheet("Saved");
		ws.getRow(0).getCell(0).setValue(LocalDateTime.of(2022, 5, 6, 7, 8, 9));
		ExcelCell cell = ws.getRow(1).getCell(1);
		cell.setValue("x");
		// Custom ARGB colours for the font and the bottom border are checked after the round trip.
		cell.getStyle().getFont().setColor(SpreadsheetColor.fromArgb(0xFF123456));
		cell.getStyle().getBorders().get(IndividualBorder.BOTTOM).setBorder(SpreadsheetColor.fromArgb(0xFF00FF00), LineStyle.MEDIUM);
		cell.getComment().setText("c");
		cell.getComment().setAuthor("me");
		// The comment is anchored from E2 to G4, and only its bottom-right column, 6, is checked
		// after loading.
		cell.getComment().setTopLeftCell(new AnchorCell(ws.getColumn(4), ws.getRow(1), 0, 0));
		cell.getComment().setBottomRightCell(new AnchorCell(ws.getColumn(6), ws.getRow(3), 0, 0));
		ws.getRow(1).setHeight(500);
		ws.getColumn(2).setWidth(4000);
		ws.getCells().getSubrangeAbsolute(4, 0, 5, 1).setMerged(true);
		File saved = folder.newFile("saved.xls");
		file.save(saved.getPath());

		ExcelWorksheet back = ExcelFile.load(saved.getPath()).getWorksheet(0);
		assertEquals(LocalDateTime.of(2022, 5, 6, 7, 8, 9), back.getRow(0).getCell(0).getValue());
		CellStyle style = back.getRow(1).getCell(1).getStyle();
		assertEquals(0xFF123456, style.getFont().getColor().toArgb());
		assertEquals(LineStyle.MEDIUM, style.getBorders().get(IndividualBorder.BOTTOM).getLineStyle());
		assertEquals(0xFF00FF00, style.getBorders().get(IndividualBorder.BOTTOM).getLineColor().toArgb());
		assertEquals(6, back.getRow(1).getCell(1).getComment().getBottomRightCell().getColumn().getIndex());
		assertEquals(500, back.getRow(1).getHeight());
		assertEquals(4000, back.getColumn(2).getWidth());
		// Column B was never sized, so it still reports the default width after the round trip.
		assertTrue(back.getColumn(1).isDefaultWidth());
		// The merge A5:B6 is found again through its bottom-right cell.
		assertEquals("A5:B6", back.getRow(5).getCell(1).getMergedRange().getName());
	}
}
