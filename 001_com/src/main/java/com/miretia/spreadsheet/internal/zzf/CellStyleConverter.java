/*
 * Converts legacy binary-workbook (HSSF) cell styles and fonts into the spreadsheet model's
 * CellStyle and ExcelFont objects while a workbook is being loaded. Both public convertStyle
 * overloads look up the HSSF style index in a cache. On a hit they assign the cached CellStyle; on
 * a miss they fill the target's current style through convertAll and cache that same object, so
 * later ranges, columns or rows with that index share it. Most converters write a value only when
 * it differs from a default (no fill, general or bottom alignment, zero indent), leaving the
 * target's existing value otherwise. Fonts get their own cache. Borders are converted only through
 * the separate convertBorders call.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.internal.core.Strings;
import com.miretia.spreadsheet.AbstractRange;
import com.miretia.spreadsheet.CellBorders;
import com.miretia.spreadsheet.CellStyle;
import com.miretia.spreadsheet.ExcelColumnRowBase;
import com.miretia.spreadsheet.ExcelFillPattern;
import com.miretia.spreadsheet.ExcelFont;
import com.miretia.spreadsheet.FillPatternStyle;
import com.miretia.spreadsheet.HorizontalAlignmentStyle;
import com.miretia.spreadsheet.IndividualBorder;
import com.miretia.spreadsheet.LineStyle;
import com.miretia.spreadsheet.ScriptPosition;
import com.miretia.spreadsheet.SpreadsheetColor;
import com.miretia.spreadsheet.UnderlineStyle;
import com.miretia.spreadsheet.VerticalAlignmentStyle;

import java.util.HashMap;
import java.util.Map;

import org.bellanor.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.bellanor.apache.poi.hssf.usermodel.HSSFFont;
import org.bellanor.apache.poi.hssf.usermodel.HSSFSheet;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.bellanor.apache.poi.ss.usermodel.BorderStyle;
import org.bellanor.apache.poi.ss.usermodel.FillPatternType;
import org.bellanor.apache.poi.ss.usermodel.HorizontalAlignment;
import org.bellanor.apache.poi.ss.usermodel.VerticalAlignment;

public class CellStyleConverter {
	private final XlsLoadContext context;
	/**
	 * Palette taken from the load context; every color index in styles, fills, borders and fonts
	 * is resolved through it.
	 */
	private final ColorPalette colorConverter;
	private final HSSFWorkbook workbook;

	/**
	 * Maps an HSSF style index to the CellStyle first filled for it; the entry is never replaced,
	 * so later calls reuse that instance.
	 */
	private final Map<Short, CellStyle> styleCache;
	/**
	 * Keyed by the HSSFFont returned from the workbook, so styles that share a font end up sharing
	 * one ExcelFont.
	 */
	private final Map<HSSFFont, ExcelFont> fontCache;

	CellStyleConverter(XlsLoadContext context) {
		styleCache = new HashMap<>();
		fontCache = new HashMap<>();

		this.context = context;
		colorConverter = context.getPalette();
		workbook = context.getWorkbook();

	}

	/**
	 * A cache hit swaps the range's style for the shared cached one; a miss converts into the
	 * range's own style object.
	 */
	public void convertStyle(HSSFCellStyle source, AbstractRange range, HSSFSheet sheet) {
		if (styleCache.containsKey(source.getIndex())) {
			range.setStyle(styleCache.get(source.getIndex()));
			return;
		}

		convertStyle(source, range.getStyle(), sheet);
	}

	public void convertStyle(HSSFCellStyle source, ExcelColumnRowBase base, HSSFSheet sheet) {
		if (styleCache.containsKey(source.getIndex())) {
			base.setStyle(styleCache.get(source.getIndex()));
			return;
		}

		convertStyle(source, base.getStyle(), sheet);
	}

	/**
	 * Caching happens after conversion, so the stored style already carries every converted
	 * property.
	 */
	private void convertStyle(HSSFCellStyle source, CellStyle target, HSSFSheet sheet) {
		convertAll(source, target, sheet);

		styleCache.put(source.getIndex(), target);
	}

	/**
	 * Borders are not part of this sequence; callers needing them must call convertBorders
	 * separately.
	 */
	private void convertAll(HSSFCellStyle source, CellStyle target, HSSFSheet sheet) {
		convertFill(source, target);
		convertFont(source, target, sheet);

		convertHorizontalAlignment(source, target);
		convertIndent(source, target);
		convertTextVertical(source, target);

		convertLocked(source, target);
		convertNumberFormat(source, target, sheet);
		convertQuotePrefix(source, target);

		convertRotation(source, target);
		convertShrinkToFit(source, target);

		convertVerticalAlignment(source, target);
		convertWrapText(source, target);
	}

	// Borders
	public void convertBorders(HSSFCellStyle source, CellStyle target) {
		// Each side is written only when its HSSF style is not NONE; a side with no border keeps
		// whatever the target already had.
		CellBorders borders = target.getBorders();

		if (source.getBorderTopEnum() != BorderStyle.NONE) {
			borders.get(IndividualBorder.TOP).setBorder(
					colorConverter.toSpreadsheetColor(source.getTopBorderColor()),
					toLineStyle(source.getBorderTopEnum()));
		}

		if (source.getBorderRightEnum() != BorderStyle.NONE) {
			borders.get(IndividualBorder.RIGHT).setBorder(
					colorConverter.toSpreadsheetColor(source.getRightBorderColor()),
					toLineStyle(source.getBorderRightEnum()));
		}

		if (source.getBorderBottomEnum() != BorderStyle.NONE) {
			borders.get(IndividualBorder.BOTTOM).setBorder(
					colorConverter.toSpreadsheetColor(source.getBottomBorderColor()),
					toLineStyle(source.getBorderBottomEnum()));
		}

		if (source.getBorderLeftEnum() != BorderStyle.NONE) {
			borders.get(IndividualBorder.LEFT).setBorder(
					colorConverter.toSpreadsheetColor(source.getLeftBorderColor()),
					toLineStyle(source.getBorderLeftEnum()));
		}

		// skip diagonals
	}

	public static LineStyle toLineStyle(BorderStyle style) {
		// Maps by numeric code, so it relies on LineStyle values sharing BorderStyle's codes.
		return LineStyle.forValue(style.getCode());
	}

	// Fill
	private void convertFill(HSSFCellStyle source, CellStyle target) {
		ExcelFillPattern fillPattern = target.getFillPattern();

		// A NO_FILL source leaves the target pattern untouched; otherwise the pattern, foreground
		// and background colors are set together.
		if (source.getFillPatternEnum() != FillPatternType.NO_FILL) {
			fillPattern.setPattern(toFillPatternStyle(source.getFillPatternEnum()),
								   colorConverter.toSpreadsheetColor(source.getFillForegroundColor()),
								   colorConverter.toSpreadsheetColor(source.getFillBackgroundColor()));
		}
	}

	private FillPatternStyle toFillPatternStyle(FillPatternType type) {
		return FillPatternStyle.forValue(type.getCode());
	}

	// Font
	private void convertFont(HSSFCellStyle source, CellStyle target, HSSFSheet sheet) {
		// Font index 0 is treated as the default font, so the target keeps its current font.
		if (source.getFontIndex() == 0) {
			return;
		}

		HSSFFont font = source.getFont(sheet.getWorkbook());

		// A cache hit replaces the target's font with the shared ExcelFont instead of converting
		// again.
		if (fontCache.containsKey(font)) {
			target.setFont(fontCache.get(font));
			return;
		}

		// A miss converts into the target's own font object and caches that instance.
		ExcelFont font1 = target.getFont();
		convertFontProperties(font, font1);

		fontCache.put(font, font1);
	}

	public void convertFontProperties(HSSFFont source, ExcelFont target) {
		// Only non-default properties are applied; a color whose kind is 0 is skipped, keeping the
		// target color.
		SpreadsheetColor color = colorConverter.toSpreadsheetColor(source.getColor());
		if (color.getKind() != 0) {
			target.setColor(color);
		}
		if (source.getItalic()) {
			target.setItalic(source.getItalic());
		}

		// Calibri is treated as the default name and is not copied.
		if (!Strings.areEqual(source.getFontName(), "Calibri")) {
			target.setName(source.getFontName());
		}

		// HSSF heights are in twentieths of a point, so 220 is 11 pt (220 / 20) and is skipped;
		// 240 (12 pt) is passed on as the raw value 240.
		if (source.getFontHeight() != 220) {
			target.setSize(source.getFontHeight());
		}

		if (source.getStrikeout()) {
			target.setStrikeout(source.getStrikeout());
		}

		if (source.getUnderline() != 0) {
			target.setUnderlineStyle(toUnderlineStyle(source.getUnderline()));
		}

		// Bold sets weight 700; a non-bold font leaves the target weight unchanged.
		if (source.getBold()) {
			target.setWeight(700);
		}

		// A zero offset is skipped, so toScriptPosition can only throw here for offsets other than
		// 0, 1 or 2.
		if (source.getTypeOffset() != 0) {
			target.setScriptPosition(toScriptPosition(source.getTypeOffset()));
		}

	}

	/**
	 * Unlike convertFontProperties, every property is written, including defaults, and a non-bold
	 * font gets weight 400.
	 */
	public void copyFontProperties(HSSFFont source, ExcelFont target) {
		target.setColor(colorConverter.toSpreadsheetColor(source.getColor()));
		target.setItalic(source.getItalic());
		target.setName(source.getFontName());
		target.setSize(source.getFontHeight());
		target.setStrikeout(source.getStrikeout());
		target.setUnderlineStyle(toUnderlineStyle(source.getUnderline()));
		target.setWeight(source.getBold() ? 700 : 400);
		target.setScriptPosition(toScriptPosition(source.getTypeOffset()));

	}

	/**
	 * Codes 1, 2, 33 and 34 map to named styles; 0 and any other code fall back to NONE.
	 */
	public static UnderlineStyle toUnderlineStyle(byte code) {
		switch (code) {
		case 1:
			return UnderlineStyle.SINGLE;
		case 2:
			return UnderlineStyle.DOUBLE;
		case 33:
			return UnderlineStyle.SINGLE_ACCOUNTING;
		case 34:
			return UnderlineStyle.DOUBLE_ACCOUNTING;
		default:
			return UnderlineStyle.NONE;
		}
	}

	/**
	 * Accepts only 0, 1 and 2; any other offset throws IllegalStateException out of the font
	 * conversion.
	 */
	private ScriptPosition toScriptPosition(short position) {
		switch (position) {
		case 0:
			return ScriptPosition.NORMAL;
		case 1:
			return ScriptPosition.SUPERSCRIPT;
		case 2:
			return ScriptPosition.SUBSCRIPT;
		default:
			throw new IllegalStateException();
		}
	}

	// Horizontal Alignment
	private void convertHorizontalAlignment(HSSFCellStyle source, CellStyle target) {
		// GENERAL is the default and is not written to the target.
		if (source.getAlignmentEnum() != HorizontalAlignment.GENERAL) {
			target.setHorizontalAlignment(toHorizontalAlignmentStyle(source.getAlignmentEnum()));
		}
	}

	private HorizontalAlignmentStyle toHorizontalAlignmentStyle(HorizontalAlignment alignment) {
		switch (alignment) {
		case LEFT:
			return HorizontalAlignmentStyle.LEFT;
		case CENTER:
			return HorizontalAlignmentStyle.CENTER;
		case RIGHT:
			return HorizontalAlignmentStyle.RIGHT;
		case FILL:
			return HorizontalAlignmentStyle.FILL;
		case JUSTIFY:
			return HorizontalAlignmentStyle.JUSTIFY;
		case CENTER_SELECTION:
			return HorizontalAlignmentStyle.CENTER_ACROSS;
		case DISTRIBUTED:
			return HorizontalAlignmentStyle.DISTRIBUTED;
		case GENERAL:
		default:
			return HorizontalAlignmentStyle.GENERAL;
		}
	}

	private void convertIndent(HSSFCellStyle source, CellStyle target) {
		// A zero indent is left unset.
		if (source.getIndention() != 0) {
			target.setIndent(source.getIndention());
		}
	}

	// A rotation of 255 marks vertically stacked text
	private void convertTextVertical(HSSFCellStyle source, CellStyle target) {
		if (source.getRotation() == 255) {
			target.setTextVertical(true);
		}
	}

	private void convertLocked(HSSFCellStyle source, CellStyle target) {
		if (source.getLocked()) {
			target.setLocked(source.getLocked());
		}
	}

	private void convertNumberFormat(HSSFCellStyle source, CellStyle target, HSSFSheet sheet) {
		// Format index 0 is skipped; any other index is copied as its format string rather than
		// its index.
		if (source.getDataFormat() != 0) {
			target.setNumberFormat(source.getDataFormatString());
		}
	}

	private void convertQuotePrefix(HSSFCellStyle source, CellStyle target) {
		if (source.getQuotePrefixed()) {
			target.setQuotePrefix(source.getQuotePrefixed());
		}
	}

	private void convertRotation(HSSFCellStyle source, CellStyle target) {
		// Only angles from -90 to 90 other than 0 are copied, so the 255 stacked-text marker never
		// also becomes a rotation.
		if (source.getRotation() >= -90 && source.getRotation() <= 90 && source.getRotation() != 0) {
			target.setRotation(source.getRotation());
		}
	}

	private void convertShrinkToFit(HSSFCellStyle source, CellStyle target) {
		if (source.getShrinkToFit()) {
			target.setShrinkToFit(source.getShrinkToFit());
		}
	}

	private void convertVerticalAlignment(HSSFCellStyle source, CellStyle target) {
		// BOTTOM is the default and is skipped; other values go through toVerticalAlignmentStyle.
		if (source.getVerticalAlignmentEnum() != VerticalAlignment.BOTTOM) {
			target.setVerticalAlignment(toVerticalAlignmentStyle(source.getVerticalAlignmentEnum()));
		}
	}

	private VerticalAlignmentStyle toVerticalAlignmentStyle(VerticalAlignment alignment) {
		switch (alignment) {
		case TOP:
			return VerticalAlignmentStyle.TOP;
		case CENTER:
			return VerticalAlignmentStyle.CENTER;
		case BOTTOM:
			return VerticalAlignmentStyle.BOTTOM;
		case JUSTIFY:
			return VerticalAlignmentStyle.JUSTIFY;
		case DISTRIBUTED:
			return VerticalAlignmentStyle.DISTRIBUTED;
		default:
			// Any value not listed above maps to TOP.
			return VerticalAlignmentStyle.TOP;
		}
	}

	private void convertWrapText(HSSFCellStyle source, CellStyle target) {
		if (source.getWrapText()) {
			target.setWrapText(source.getWrapText());
		}
	}
}
