/*
 * Copies one POI HSSF sheet into a model worksheet through a reader bound to that sheet, the
 * worksheet, and the workbook and style converter of the load context. The static read is the
 * entry point and runs the steps in a fixed order, with column widths and row heights set before
 * pictures because pictureCell turns picture offsets into twips from them. Rows and columns get
 * their style and borders through readOutlineAndStyle, while cells get convertStyle only. Formula
 * cells keep their cached result as the value and their formula with '=' put back. The remaining
 * steps copy comments, hyperlinks, headers and footers, panes, page breaks, pictures, print and
 * view settings, and the sheet's visibility.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.internal.core.zzb.BinaryData;
import com.miretia.spreadsheet.AnchorCell;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.ExcelColumn;
import com.miretia.spreadsheet.ExcelColumnRowBase;
import com.miretia.spreadsheet.ExcelComment;
import com.miretia.spreadsheet.ExcelDrawingPosition;
import com.miretia.spreadsheet.ExcelFont;
import com.miretia.spreadsheet.ExcelPicture;
import com.miretia.spreadsheet.ExcelPictureFormat;
import com.miretia.spreadsheet.ExcelPrintOptions;
import com.miretia.spreadsheet.ExcelRow;
import com.miretia.spreadsheet.ExcelViewOptions;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.HeaderFooter;
import com.miretia.spreadsheet.LengthUnit;
import com.miretia.spreadsheet.LengthUnitConverter;
import com.miretia.spreadsheet.PanePosition;
import com.miretia.spreadsheet.PanesState;
import com.miretia.spreadsheet.PaperType;
import com.miretia.spreadsheet.PositioningMode;
import com.miretia.spreadsheet.SheetVisibility;
import com.miretia.spreadsheet.SpreadsheetHyperlink;
import com.miretia.spreadsheet.WorksheetPanes;
import com.miretia.spreadsheet.internal.zzc.RichTextRun;
import com.miretia.spreadsheet.internal.zzc.RichTextValue;

import java.util.Map;
import java.util.Optional;

import org.bellanor.apache.poi.common.usermodel.HyperlinkType;
import org.bellanor.apache.poi.hssf.record.ColumnInfoRecord;
import org.bellanor.apache.poi.hssf.record.DefaultRowHeightRecord;
import org.bellanor.apache.poi.hssf.record.Record;
import org.bellanor.apache.poi.hssf.record.RecordBase;
import org.bellanor.apache.poi.hssf.record.RowRecord;
import org.bellanor.apache.poi.hssf.record.SCLRecord;
import org.bellanor.apache.poi.hssf.record.aggregates.ColumnInfoRecordsAggregate;
import org.bellanor.apache.poi.hssf.usermodel.HSSFCell;
import org.bellanor.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.bellanor.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.bellanor.apache.poi.hssf.usermodel.HSSFComment;
import org.bellanor.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.bellanor.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.bellanor.apache.poi.hssf.usermodel.HSSFPicture;
import org.bellanor.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.bellanor.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.bellanor.apache.poi.hssf.usermodel.HSSFRow;
import org.bellanor.apache.poi.hssf.usermodel.HSSFShape;
import org.bellanor.apache.poi.hssf.usermodel.HSSFSheet;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.bellanor.apache.poi.ss.usermodel.CellType;
import org.bellanor.apache.poi.ss.usermodel.ClientAnchor;
import org.bellanor.apache.poi.ss.usermodel.DateUtil;
import org.bellanor.apache.poi.ss.usermodel.FormulaError;
import org.bellanor.apache.poi.ss.usermodel.Row;
import org.bellanor.apache.poi.ss.usermodel.Sheet;
import org.bellanor.apache.poi.ss.usermodel.Workbook;
import org.bellanor.apache.poi.ss.util.CellAddress;
import org.bellanor.apache.poi.ss.util.CellRangeAddress;
import org.bellanor.apache.poi.ss.util.CellReference;
import org.bellanor.apache.poi.ss.util.PaneInformation;
import org.bellanor.apache.poi.util.LittleEndian;

/**
 * Reads one HSSF sheet into a worksheet, mirroring HssfSheetWriter. Cell borders are not read
 * here: HssfReader applies them in its second pass.
 */
class HssfSheetReader
{
	// The default cell format of a BIFF8 workbook; cells and columns that use it keep the default style.
	private static final int DEFAULT_XF = 15;

	private final HSSFSheet sheet;
	private final ExcelWorksheet worksheet;
	/**
	 * The workbook that owns the sheet; readRichText looks up run fonts in it, and readVisibility
	 * reads the hidden flags from it.
	 */
	private final HSSFWorkbook workbook;
	/**
	 * Converts POI styles and fonts into model styles; it comes from the load context, so every
	 * sheet reader of that load uses the same converter.
	 */
	private final CellStyleConverter styles;

	private HssfSheetReader(HSSFSheet sheet, ExcelWorksheet worksheet, XlsLoadContext context)
	{
		this.sheet = sheet;
		this.worksheet = worksheet;
		this.workbook = context.getWorkbook();
		this.styles = context.getStyleConverter();
	}

	/**
	 * Each call builds a fresh reader, so no state carries over from one sheet to the next.
	 */
	static void read(HSSFSheet sheet, ExcelWorksheet worksheet, XlsLoadContext context)
	{
		new HssfSheetReader(sheet, worksheet, context).read();
	}

	/**
	 * Columns and rows come first: pictures measure their offsets against widths and heights.
	 */
	private void read()
	{
		readColumns();
		readRows();
		readMergedRegions();
		readComments();
		readHyperlinks();
		readHeadersFooters();
		readPanes();
		readPageBreaks();
		readPictures();
		readPrintOptions();
		readViewOptions();
		readVisibility();
	}

	private void readColumns()
	{
		// The writer stores whole characters of 8 pixels.
		worksheet.setDefaultColumnWidth(LengthUnitConverter.convert(sheet.getDefaultColumnWidth() * 8.0,
			LengthUnit.PIXEL, LengthUnit.ZERO_CHARACTER_WIDTH_256_TH_PART));

		// Column info is found by scanning the sheet's low-level records for the
		// ColumnInfoRecordsAggregate.
		for (RecordBase record : sheet.getSheet().getRecords())
		{
			if (!(record instanceof ColumnInfoRecordsAggregate))
			{
				continue;
			}
			ColumnInfoRecordsAggregate infos = (ColumnInfoRecordsAggregate)record;
			// Every index from the aggregate's lowest to its highest column is tried; indexes with
			// no ColumnInfoRecord are skipped.
			for (int i = infos.getMinColumnIndex(); i <= infos.getMaxColumnIndex(); i++)
			{
				ColumnInfoRecord info = infos.findColumnInfo(i);
				if (info == null)
				{
					continue;
				}
				ExcelColumn column = worksheet.getColumn(i);
				// POI widths are in 1/256 of a character, so a default of 8 characters is 2048;
				// only a width that differs is copied, and the rest keep the model default.
				if (info.getColumnWidth() != sheet.getDefaultColumnWidth() * 256)
				{
					column.setWidth(info.getColumnWidth());
				}
				// A column on XF 15 passes a null style, so no style is converted for it.
				readOutlineAndStyle(column, info.getHidden(), info.getOutlineLevel(), info.getCollapsed(),
					info.getXFIndex() != DEFAULT_XF ? sheet.getColumnStyle(i) : null);
			}
		}
	}

	private void readRows()
	{
		// A height equal to POI's DefaultRowHeightRecord default is not copied, so the model keeps
		// its own default.
		if (sheet.getDefaultRowHeight() != DefaultRowHeightRecord.DEFAULT_ROW_HEIGHT)
		{
			worksheet.setDefaultRowHeight(sheet.getDefaultRowHeight());
		}

		// Only rows that POI holds for the sheet are visited.
		for (Row poiRow : sheet)
		{
			ExcelRow row = worksheet.getRow(poiRow.getRowNum());
			// The low-level row record is read for its custom-height and collapsed flags.
			RowRecord record = sheet.getSheet().getRowsAggregate().getRow(poiRow.getRowNum());
			// The writer's setHeight marks a custom height with this flag.
			if (record.getBadFontHeight())
			{
				row.setHeight(poiRow.getHeight());
			}
			// isFormatted tells whether the row has a style of its own; otherwise null skips the
			// style step.
			readOutlineAndStyle(row, poiRow.getZeroHeight(), poiRow.getOutlineLevel(), record.getColapsed(),
				poiRow.isFormatted() ? ((HSSFRow)poiRow).getRowStyle() : null);

			for (org.bellanor.apache.poi.ss.usermodel.Cell poiCell : poiRow)
			{
				readCell((HSSFCell)poiCell, row.getCell(poiCell.getColumnIndex()));
			}
		}
	}

	/**
	 * Hidden, outline and collapsed state of a row or column, and its style with the borders
	 * (convertStyle leaves those to convertBorders); a null style is none.
	 */
	private void readOutlineAndStyle(ExcelColumnRowBase target, boolean hidden, int outlineLevel, boolean collapsed, HSSFCellStyle style)
	{
		// Only flags that are set are copied, so false or zero leave the model's values as they
		// are.
		if (hidden)
		{
			target.setHidden(true);
		}
		if (outlineLevel > 0)
		{
			target.setOutlineLevel(outlineLevel);
		}
		if (collapsed)
		{
			target.setCollapsed(true);
		}
		if (style != null)
		{
			styles.convertStyle(style, target, sheet);
			// Borders go onto target.getStyle(), the style convertStyle has just set.
			styles.convertBorders(style, target.getStyle());
		}
	}

	private void readCell(HSSFCell poiCell, ExcelCell cell)
	{
		// For a formula the value is read by the cached result type, and POI's formula text gets
		// its '=' back, e.g. SUM(A1:A3) is stored as =SUM(A1:A3).
		if (poiCell.getCellType() == CellType.FORMULA)
		{
			cell.setValue(readValue(poiCell, poiCell.getCachedFormulaResultType()));
			cell.setFormula("=" + poiCell.getCellFormula());
		}
		else if (poiCell.getCellType() != CellType.BLANK)
		{
			// Blank cells never reach here, so they stay without a value but can still take a
			// style below.
			cell.setValue(readValue(poiCell, poiCell.getCellType()));
		}

		if (poiCell.getCellStyle().getIndex() != DEFAULT_XF)
		{
			styles.convertStyle(poiCell.getCellStyle(), cell, sheet);
		}
	}

	/**
	 * Numbers in a date format become dates of the workbook's date system; errors become their text.
	 */
	private Object readValue(HSSFCell poiCell, CellType type)
	{
		switch (type)
		{
			case NUMERIC:
				// isCellDateFormatted checks the cell's number format, so a serial such as 45000
				// is read as a date only when it is formatted as one.
				if (DateUtil.isCellDateFormatted(poiCell))
				{
					// The workbook's 1904 flag picks which epoch the serial counts from.
					return DateUtil.getLocalDateTime(poiCell.getNumericCellValue(),
						worksheet.getParent().isUse1904DateSystem());
				}
				return poiCell.getNumericCellValue();
			case STRING:
				HSSFRichTextString text = poiCell.getRichStringCellValue();
				// Text with formatting runs becomes a RichTextValue; text without runs stays a
				// plain String.
				return text.numFormattingRuns() > 0 ? readRichText(text) : text.getString();
			case BOOLEAN:
				return poiCell.getBooleanCellValue();
			case ERROR:
				// The error code becomes its display text, e.g. #DIV/0! or #N/A.
				return FormulaError.forInt(poiCell.getErrorCellValue()).getString();
			default:
				// Any other type, such as BLANK, gives null.
				return null;
		}
	}

	/**
	 * Text before the first formatting run has no font of its own (the cell's font applies).
	 */
	private RichTextValue readRichText(HSSFRichTextString text)
	{
		RichTextValue value = new RichTextValue();
		String string = text.getString();
		// start is where the pending span begins and font is its POI font index; -1 marks the text
		// before the first run.
		int start = 0;
		short font = -1;
		// One pass more than there are runs: the last pass closes the final span at the end of the
		// string.
		for (int i = 0; i <= text.numFormattingRuns(); i++)
		{
			// E.g. "Hello World" with one run at 6 in font 5 gives "Hello " with no font, then
			// "World" with a copy of font 5.
			int end = i < text.numFormattingRuns() ? text.getIndexOfFormattingRun(i) : string.length();
			// Empty spans, such as the one before a run that starts at index 0, add nothing.
			if (end > start)
			{
				ExcelFont runFont = null;
				if (font >= 0)
				{
					// Each run gets its own new ExcelFont filled from the workbook font, so runs
					// never share a font object.
					runFont = new ExcelFont();
					styles.copyFontProperties(workbook.getFontAt(font), runFont);
				}
				value.getRuns().add(new RichTextRun(string.substring(start, end), runFont));
			}
			if (i < text.numFormattingRuns())
			{
				start = end;
				font = text.getFontOfFormattingRun(i);
			}
		}
		return value;
	}

	private void readMergedRegions()
	{
		for (CellRangeAddress region : sheet.getMergedRegions())
		{
			// Each POI merged region becomes a merged model range over the same first and last
			// rows and columns.
			worksheet.getCells().getSubrangeAbsolute(region.getFirstRow(), region.getFirstColumn(),
				region.getLastRow(), region.getLastColumn()).setMerged(true);
		}
	}

	/**
	 * A box at the writer's default place (two columns right, six rows high) keeps no explicit corners.
	 */
	private void readComments()
	{
		for (Map.Entry<CellAddress, HSSFComment> entry : sheet.getCellComments().entrySet())
		{
			int row = entry.getKey().getRow();
			int column = entry.getKey().getColumn();
			HSSFComment poiComment = entry.getValue();
			ExcelComment comment = worksheet.getRow(row).getCell(column).getComment();
			// A comment with no string gets empty text, not null.
			comment.setText(poiComment.getString() == null ? "" : poiComment.getString().getString());
			comment.setAuthor(poiComment.getAuthor());
			comment.setVisible(poiComment.isVisible());

			ClientAnchor anchor = poiComment.getClientAnchor();
			// E.g. a comment on C5 (row 4, column 2) at the default place is anchored from column
			// 4, row 4 to column 6, row 10 with all offsets 0, and then no corners are set.
			if (anchor.getCol1() != column + 2 || anchor.getRow1() != row || anchor.getCol2() != column + 4
				|| anchor.getRow2() != row + 6 || anchor.getDx1() != 0 || anchor.getDy1() != 0
				|| anchor.getDx2() != 0 || anchor.getDy2() != 0)
			{
				// The writer stores comment offsets in twips.
				comment.setTopLeftCell(anchorCell(anchor.getCol1(), anchor.getDx1(), anchor.getRow1(), anchor.getDy1()));
				comment.setBottomRightCell(anchorCell(anchor.getCol2(), anchor.getDx2(), anchor.getRow2(), anchor.getDy2()));
			}
		}
	}

	private AnchorCell anchorCell(int column, double dxTwips, int row, double dyTwips)
	{
		// Offsets go from twips to EMUs and are rounded, e.g. 20 twips, one point, gives 12700
		// EMUs.
		return new AnchorCell(worksheet.getColumn(column), worksheet.getRow(row),
			Math.round(LengthUnitConverter.convert(dxTwips, LengthUnit.TWIP, LengthUnit.EMU)),
			Math.round(LengthUnitConverter.convert(dyTwips, LengthUnit.TWIP, LengthUnit.EMU)));
	}

	private void readHyperlinks()
	{
		for (HSSFHyperlink poiHyperlink : sheet.getHyperlinkList())
		{
			// The link is placed only on the cell at the first row and column of its range.
			SpreadsheetHyperlink hyperlink = worksheet.getRow(poiHyperlink.getFirstRow())
				.getCell(poiHyperlink.getFirstColumn()).getHyperlink();
			// Only document links count as internal; every other link type is marked external.
			hyperlink.setExternal(poiHyperlink.getType() != HyperlinkType.DOCUMENT);
			hyperlink.setLocation(poiHyperlink.getAddress());
			// A null or empty label leaves the model's tooltip as it is.
			if (poiHyperlink.getLabel() != null && !poiHyperlink.getLabel().isEmpty())
			{
				hyperlink.setToolTip(poiHyperlink.getLabel());
			}
		}
	}

	private void readHeadersFooters()
	{
		// The three sections of the sheet's header and footer go to the model's default page only.
		HeaderFooter header = worksheet.getHeadersFooters().getDefaultPage().getHeader();
		header.getLeftSection().setContent(sheet.getHeader().getLeft());
		header.getCenterSection().setContent(sheet.getHeader().getCenter());
		header.getRightSection().setContent(sheet.getHeader().getRight());

		HeaderFooter footer = worksheet.getHeadersFooters().getDefaultPage().getFooter();
		footer.getLeftSection().setContent(sheet.getFooter().getLeft());
		footer.getCenterSection().setContent(sheet.getFooter().getCenter());
		footer.getRightSection().setContent(sheet.getFooter().getRight());
	}

	private void readPanes()
	{
		PaneInformation pane = sheet.getPaneInformation();
		if (pane == null)
		{
			// A sheet with no pane record leaves the model's panes unchanged.
			return;
		}
		WorksheetPanes panes = worksheet.getPanes();
		// A pane that is not frozen is read as a split.
		panes.setState(pane.isFreezePane() ? PanesState.FROZEN : PanesState.SPLIT);
		panes.setXSplit(pane.getVerticalSplitPosition());
		panes.setYSplit(pane.getHorizontalSplitPosition());
		// The top-left cell is the first row below and first column right of the split, e.g. row
		// 2, column 1 gives "B3".
		panes.setTopLeftCell(new CellReference(pane.getHorizontalSplitTopRow(),
			pane.getVerticalSplitLeftColumn()).formatAsString());
		panes.setActivePane(toPanePosition(pane.getActivePane()));
	}

	private static PanePosition toPanePosition(byte pane)
	{
		switch (pane)
		{
			case PaneInformation.PANE_LOWER_RIGHT:
				return PanePosition.BOTTOM_RIGHT;
			case PaneInformation.PANE_UPPER_RIGHT:
				return PanePosition.TOP_RIGHT;
			case PaneInformation.PANE_LOWER_LEFT:
				return PanePosition.BOTTOM_LEFT;
			// Any pane code not listed falls back to the top-left pane.
			default:
				return PanePosition.TOP_LEFT;
		}
	}

	/**
	 * POI keeps the row or column after which a break falls; the model the one before which it does.
	 */
	private void readPageBreaks()
	{
		for (int row : sheet.getRowBreaks())
		{
			// E.g. a POI break after row 9 becomes model break 10.
			worksheet.getHorizontalPageBreaks().add(row + 1);
		}
		for (int column : sheet.getColumnBreaks())
		{
			worksheet.getVerticalPageBreaks().add(column + 1);
		}
	}

	/**
	 * Picture anchors hold offsets in 1/1024 of the column width and 1/255 of the row height.
	 */
	private void readPictures()
	{
		HSSFPatriarch patriarch = sheet.getDrawingPatriarch();
		// A sheet without drawings has no patriarch, so there are no pictures to read.
		if (patriarch == null)
		{
			return;
		}
		for (HSSFShape shape : patriarch.getChildren())
		{
			// Only picture shapes that carry image data are read; every other shape is skipped.
			if (!(shape instanceof HSSFPicture) || ((HSSFPicture)shape).getPictureData() == null)
			{
				continue;
			}
			HSSFPicture poiPicture = (HSSFPicture)shape;
			ExcelPictureFormat format = toPictureFormat(poiPicture.getPictureData().getPictureType());
			// Image types without a model format, such as PICT, are skipped.
			if (format == null)
			{
				continue;
			}
			// The picture keeps its bytes as embedded data, with no linked file and no transparent
			// colour.
			ExcelPicture picture = ExcelPicture.create(com.miretia.spreadsheet.internal.zzd.PictureSource.create(
				new BinaryData(poiPicture.getPictureData().getData()), null, Optional.empty()), format);

			HSSFClientAnchor anchor = (HSSFClientAnchor)poiPicture.getAnchor();
			ExcelDrawingPosition position = ExcelDrawingPosition.twoCellAnchor(worksheet,
				pictureCell(anchor.getCol1(), anchor.getDx1(), anchor.getRow1(), anchor.getDy1()),
				pictureCell(anchor.getCol2(), anchor.getDx2(), anchor.getRow2(), anchor.getDy2()));
			// The anchor type decides whether the picture moves and resizes with the cells beneath
			// it.
			position.setMode(toPositioningMode(anchor.getAnchorType()));
			picture.getCollection(worksheet).add(picture, position, true);
		}
	}

	private AnchorCell pictureCell(int column, int dx, int row, int dy)
	{
		// E.g. dx 512 in a column 1440 twips wide gives 720 twips, then 457200 EMUs; dy 128 in a
		// row 300 twips high gives about 150.6 twips.
		return anchorCell(column, dx / 1024.0 * worksheet.getColumn(column).getWidth(LengthUnit.TWIP),
			row, dy / 255.0 * worksheet.getRow(row).getHeight(LengthUnit.TWIP));
	}

	private static ExcelPictureFormat toPictureFormat(int pictureType)
	{
		switch (pictureType)
		{
			case Workbook.PICTURE_TYPE_JPEG:
				return ExcelPictureFormat.JPEG;
			case Workbook.PICTURE_TYPE_PNG:
				return ExcelPictureFormat.PNG;
			case Workbook.PICTURE_TYPE_EMF:
				return ExcelPictureFormat.EMF;
			case Workbook.PICTURE_TYPE_WMF:
				return ExcelPictureFormat.WMF;
			case Workbook.PICTURE_TYPE_DIB:
				return ExcelPictureFormat.BMP;
			default:
				return null;
		}
	}

	private static PositioningMode toPositioningMode(ClientAnchor.AnchorType type)
	{
		switch (type)
		{
			case DONT_MOVE_AND_RESIZE:
				return PositioningMode.FREE_FLOATING;
			case MOVE_DONT_RESIZE:
				return PositioningMode.MOVE;
			// Any anchor type not listed above, including MOVE_AND_RESIZE, moves and sizes with
			// the cells.
			default:
				return PositioningMode.MOVE_AND_SIZE;
		}
	}

	private void readPrintOptions()
	{
		HSSFPrintSetup printSetup = sheet.getPrintSetup();
		ExcelPrintOptions po = worksheet.getPrintOptions();

		// Print setup fields are copied one to one, apart from the ones noted below.
		po.setAutomaticPageBreakScalingFactor(printSetup.getScale());
		po.setDraftQuality(printSetup.getDraft());
		po.setFitWorksheetHeightToPages(printSetup.getFitHeight());
		po.setFitWorksheetWidthToPages(printSetup.getFitWidth());
		po.setNumberOfCopies(printSetup.getCopies());
		// Landscape is inverted, since the model stores portrait.
		po.setPortrait(!printSetup.getLandscape());
		po.setPrintBlackWhite(printSetup.getNoColor());
		po.setPrintCellNotes(printSetup.getNotes());
		// 0x200 is the end-notes bit of the print setup options, as the writer sets it.
		po.setPrintNotesSheetEnd((printSetup.getOptions() & 0x200) != 0);
		po.setPrintPagesInRows(printSetup.getLeftToRight());
		po.setPrintResolution(printSetup.getHResolution());
		po.setVerticalPrintResolution(printSetup.getVResolution());
		po.setStartPageNumber(printSetup.getPageStart());
		po.setUseStartPageNumber(printSetup.getUsePage());
		// A paper size with no model type leaves the model's paper type unchanged.
		PaperType paperType = toPaperType(printSetup.getPaperSize());
		if (paperType != null)
		{
			po.setPaperType(paperType);
		}

		// Margins are passed on in the unit POI returns, inches.
		po.setBottomMargin(sheet.getMargin(Sheet.BottomMargin));
		po.setLeftMargin(sheet.getMargin(Sheet.LeftMargin));
		po.setTopMargin(sheet.getMargin(Sheet.TopMargin));
		po.setRightMargin(sheet.getMargin(Sheet.RightMargin));
		po.setHeaderMargin(sheet.getMargin(Sheet.HeaderMargin));
		po.setFooterMargin(sheet.getMargin(Sheet.FooterMargin));
		po.setHorizontalCentered(sheet.getHorizontallyCenter());
		po.setVerticalCentered(sheet.getVerticallyCenter());
		po.setPrintGridlines(sheet.isPrintGridlines());
		po.setPrintHeadings(sheet.isPrintRowAndColumnHeadings());
		po.setFitToPage(sheet.getFitToPage());
	}

	private static PaperType toPaperType(short paperSize)
	{
		switch (paperSize)
		{
			case HSSFPrintSetup.LETTER_PAPERSIZE:
				return PaperType.LETTER;
			case HSSFPrintSetup.LEGAL_PAPERSIZE:
				return PaperType.LEGAL;
			case HSSFPrintSetup.EXECUTIVE_PAPERSIZE:
				return PaperType.EXECUTIVE;
			case HSSFPrintSetup.A3_PAPERSIZE:
				return PaperType.A3;
			case HSSFPrintSetup.A4_PAPERSIZE:
				return PaperType.A4;
			case HSSFPrintSetup.A5_PAPERSIZE:
				return PaperType.A5;
			case HSSFPrintSetup.B4_PAPERSIZE:
				return PaperType.B4;
			case 17:
				return PaperType.PAPER_11x17;
			case HSSFPrintSetup.ENVELOPE_DL_PAPERSIZE:
				return PaperType.ENVELOPE_DL;
			case 28:
				return PaperType.ENVELOPE_C5;
			case HSSFPrintSetup.B5_PAPERSIZE:
				return PaperType.B5;
			default:
				return null;
		}
	}

	private void readViewOptions()
	{
		ExcelViewOptions options = worksheet.getViewOptions();
		options.setShowFormulas(sheet.isDisplayFormulas());
		options.setShowGridLines(sheet.isDisplayGridlines());
		options.setShowSheetHeaders(sheet.isDisplayRowColHeadings());
		options.setShowZeroValues(sheet.isDisplayZeros());
		options.setShowColumnsFromRightToLeft(sheet.isRightToLeft());
		options.setOutlineRowButtonsBelow(sheet.getRowSumsBelow());
		options.setOutlineColumnButtonsRight(sheet.getRowSumsRight());
		// A loaded zoom record stays unparsed: its data after the 4-byte header is numerator, denominator.
		Record zoom = sheet.getSheet().findFirstRecordBySid(SCLRecord.sid);
		if (zoom != null)
		{
			byte[] data = zoom.serialize();
			// E.g. a zoom of 3/4 gives 3 * 100 / 4 = 75; integer division drops any fraction.
			options.setZoom(LittleEndian.getShort(data, 4) * 100 / LittleEndian.getShort(data, 6));
		}
		// Top row and left column give where the sheet's view starts scrolling.
		options.setFirstVisibleRow(sheet.getTopRow());
		options.setFirstVisibleColumn(sheet.getLeftCol());
	}

	private void readVisibility()
	{
		// Hidden flags are kept per sheet index, so the sheet's position in the workbook is looked
		// up first.
		int index = workbook.getSheetIndex(sheet);
		// Very hidden is tested before hidden, and a sheet with neither flag is visible.
		worksheet.setVisibility(workbook.isSheetVeryHidden(index) ? SheetVisibility.VERY_HIDDEN
			: workbook.isSheetHidden(index) ? SheetVisibility.HIDDEN : SheetVisibility.VISIBLE);
	}
}
