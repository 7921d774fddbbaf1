/*
 * Turns the model's cell, row, column and range styles into HSSF cell styles and fonts for one
 * workbook being saved, and caches each result in a map keyed by style data or by font. The public
 * getCellStyle overloads choose a cache (row, column, date or plain). newCellStyle creates a
 * workbook style, and applyStyle copies onto it each property the style data marks as present.
 * Every colour goes through the shared ColorPalette, whose toHssfColor can overwrite free palette
 * entries, so the order in which styles are first built decides which indexes colours get.
 * applyRegionBorders writes a merged range's outer borders onto the sheet through RegionUtil.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.internal.core.TypeCode;
import com.miretia.internal.core.Strings;
import com.miretia.spreadsheet.AbstractRange;
import com.miretia.spreadsheet.CellBorder;
import com.miretia.spreadsheet.CellBorders;
import com.miretia.spreadsheet.CellStyle;
import com.miretia.spreadsheet.ExcelColumn;
import com.miretia.spreadsheet.ExcelFillPattern;
import com.miretia.spreadsheet.ExcelFont;
import com.miretia.spreadsheet.ExcelRow;
import com.miretia.spreadsheet.HorizontalAlignmentStyle;
import com.miretia.spreadsheet.IndividualBorder;
import com.miretia.spreadsheet.LineStyle;
import com.miretia.spreadsheet.ScriptPosition;
import com.miretia.spreadsheet.UnderlineStyle;
import com.miretia.spreadsheet.VerticalAlignmentStyle;
import com.miretia.spreadsheet.internal.styles.ItemFillType;
import com.miretia.spreadsheet.internal.styles.PatternFillData;
import com.miretia.spreadsheet.internal.styles.BorderData;
import com.miretia.spreadsheet.internal.styles.CellStyleData;
import com.miretia.spreadsheet.internal.styles.FillData;
import com.miretia.spreadsheet.internal.styles.FontData;
import com.miretia.spreadsheet.internal.MergedRange;

import java.util.HashMap;
import java.util.Map;

import org.bellanor.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.bellanor.apache.poi.hssf.usermodel.HSSFFont;
import org.bellanor.apache.poi.hssf.usermodel.HSSFSheet;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.bellanor.apache.poi.ss.usermodel.BorderStyle;
import org.bellanor.apache.poi.ss.usermodel.FillPatternType;
import org.bellanor.apache.poi.ss.usermodel.Font;
import org.bellanor.apache.poi.ss.usermodel.HorizontalAlignment;
import org.bellanor.apache.poi.ss.usermodel.VerticalAlignment;
import org.bellanor.apache.poi.ss.util.CellRangeAddress;
import org.bellanor.apache.poi.ss.util.RegionUtil;

public class HssfStyleCache {
    private static final String GENERAL_FORMAT = "General";
    /**
     * Pattern given to the workbook's data format table by getDateCellStyle; TIME_FORMAT is not
     * used in this class.
     */
    public static final String DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";
    public static final String TIME_FORMAT = "HH:mm:ss";
    /**
     * Only read by the constructor, which takes the palette and workbook from it once.
     */
    private final XlsSaveContext context;
    private final ColorPalette palette;
    private final HSSFWorkbook workbook;
    /**
     * Keyed by CellStyleData, so two CellStyle objects whose data compare equal share one HSSF
     * style and one workbook style record.
     */
    private final Map<CellStyleData, HSSFCellStyle> cellStyles = new HashMap<>();
    /**
     * Kept apart from cellStyles because the same getData() key yields a different style here:
     * a copy that carries the date-time format. Both maps can hold an entry for one key.
     */
    private final Map<CellStyleData, HSSFCellStyle> dateCellStyles = new HashMap<>();
    /**
     * Keyed by the ExcelFont itself rather than its data, so fonts are reused only when
     * ExcelFont's equality says they match.
     */
    private final Map<ExcelFont, HSSFFont> fonts = new HashMap<>();
    /**
     * Row and column styles lose a border, so they are kept apart from the equal cell styles.
     */
    private final Map<CellStyleData, HSSFCellStyle> rowStyles = new HashMap<>();
    private final Map<CellStyleData, HSSFCellStyle> columnStyles = new HashMap<>();

    /**
     * Builds nothing; styles and fonts are created lazily by the getters below.
     */
    HssfStyleCache(XlsSaveContext context) {
        this.context = context;
        this.palette = context.getPalette();
        this.workbook = context.getWorkbook();
    }

    public HSSFCellStyle getCellStyle(ExcelRow row) {
        // The border reset runs on every call, after the cached style is fetched, so the left
        // border is cleared even when the row's model style sets one. For example, a row style
        // with a thin red left border is created with that border and then set to NONE with colour
        // index 0.
        HSSFCellStyle style = rowStyles.computeIfAbsent(row.getStyle().getData(), key -> newCellStyle(row.getStyle()));
        style.setBorderLeft(BorderStyle.NONE);
        style.setLeftBorderColor((short) 0);
        return style;
    }

    public HSSFCellStyle getCellStyle(ExcelColumn column) {
        // Same as the row case, but the top border is the one cleared, on each call.
        HSSFCellStyle style = columnStyles.computeIfAbsent(column.getStyle().getData(), key -> newCellStyle(column.getStyle()));
        style.setBorderTop(BorderStyle.NONE);
        style.setTopBorderColor((short) 0);
        return style;
    }

    /**
     * A LocalDateTime value in a General-formatted cell goes to the date cache; a number with the
     * same style goes to the plain cache. So one CellStyleData can map to two different HSSF
     * styles.
     */
    public HSSFCellStyle getCellStyle(AbstractRange range) {
        // Date-time values with the General format need an explicit date-time format to display as dates
        if (TypeCode.of(range.getValue()) == TypeCode.LOCAL_DATE_TIME && Strings.areEqual(range.getStyle().getNumberFormat(), GENERAL_FORMAT))
            return getDateCellStyle(range.getStyle());
        return getCellStyle(range.getStyle());
    }

    /**
     * The key is computed from getData() on each lookup, so the data must not change while the
     * cache is in use, or an entry is missed and a second style is created.
     */
    private HSSFCellStyle getCellStyle(CellStyle style) {
        if (cellStyles.containsKey(style.getData())) {
            return cellStyles.get(style.getData());
        }
        HSSFCellStyle hssfStyle = newCellStyle(style);
        cellStyles.put(style.getData(), hssfStyle);
        return hssfStyle;
    }

    /**
     * Creates a new workbook style record on every call; only the callers' caches stop duplicates.
     */
    private HSSFCellStyle newCellStyle(CellStyle style) {
        HSSFCellStyle hssfStyle = workbook.createCellStyle();
        applyStyle(style, hssfStyle);
        return hssfStyle;
    }

    private HSSFCellStyle getDateCellStyle(CellStyle style) {
        if (dateCellStyles.containsKey(style.getData())) {
            return dateCellStyles.get(style.getData());
        }
        HSSFCellStyle hssfStyle = newCellStyle(style);
        // applyDataFormat skipped this style because its format is General, so the date-time
        // pattern is the only data format it gets.
        hssfStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat(DATE_TIME_FORMAT));
        dateCellStyles.put(style.getData(), hssfStyle);
        return hssfStyle;
    }

    /**
     * applyVerticalText must run before applyRotation; applyRotation skips vertical text, so the
     * 255 set for stacked text is not overwritten.
     */
    private void applyStyle(CellStyle style, HSSFCellStyle hssfStyle) {
        applyBorders(style, hssfStyle);
        applyFill(style, hssfStyle);
        applyFont(style, hssfStyle);
        applyHorizontalAlignment(style, hssfStyle);
        applyIndent(style, hssfStyle);
        applyVerticalText(style, hssfStyle);
        applyLocked(style, hssfStyle);
        applyUserStyleName(style, hssfStyle);
        applyDataFormat(style, hssfStyle);
        applyQuotePrefix(style, hssfStyle);
        applyRotation(style, hssfStyle);
        applyShrinkToFit(style, hssfStyle);
        applyVerticalAlignment(style, hssfStyle);
        applyWrapText(style, hssfStyle);
    }

    private void applyBorders(CellStyle style, HSSFCellStyle hssfStyle) {
        CellBorders borders = style.getBorders();
        // The data tells which sides were set explicitly; sides that are absent keep the new
        // style's defaults, with no border and no colour index written.
        BorderData borderPresence = style.getBorders().getData();
        if (borderPresence.getTopLineStyle().isPresent()) {
            CellBorder border = borders.get(IndividualBorder.TOP);
            hssfStyle.setBorderTop(toBorderStyle(border.getLineStyle()));
            hssfStyle.setTopBorderColor(getBorderColorIndex(border));
        }

        if (borderPresence.getRightLineStyle().isPresent()) {
            CellBorder border = borders.get(IndividualBorder.RIGHT);
            hssfStyle.setBorderRight(toBorderStyle(border.getLineStyle()));
            hssfStyle.setRightBorderColor(getBorderColorIndex(border));
        }

        if (borderPresence.getBottomLineStyle().isPresent()) {
            CellBorder border = borders.get(IndividualBorder.BOTTOM);
            hssfStyle.setBorderBottom(toBorderStyle(border.getLineStyle()));
            hssfStyle.setBottomBorderColor(getBorderColorIndex(border));
        }

        if (borderPresence.getLeftLineStyle().isPresent()) {
            CellBorder border = borders.get(IndividualBorder.LEFT);
            hssfStyle.setBorderLeft(toBorderStyle(border.getLineStyle()));
            hssfStyle.setLeftBorderColor(getBorderColorIndex(border));
        }
    }

    /**
     * Maps by numeric code, so each LineStyle value must equal the code of the matching POI
     * BorderStyle.
     */
    public static BorderStyle toBorderStyle(LineStyle style) {
        return BorderStyle.valueOf((short) style.getValue());
    }

    /**
     * Each call goes through toHssfColor, which may claim a free palette entry for a colour not
     * yet in the palette.
     */
    private short getBorderColorIndex(CellBorder border) {
        return palette.toHssfColor(border.getLineColor().toArgb()).getIndex();
    }

    private void applyFill(CellStyle style, HSSFCellStyle hssfStyle) {
        ExcelFillPattern fillPattern = style.getFillPattern();
        FillData fillInfo = style.getFillPattern().getData();
        // Gradient fills and fills with no type write nothing. The cast below relies on every
        // non-gradient fill holding PatternFillData.
        if (fillInfo.getType().isPresent() && fillInfo.getType().get() != ItemFillType.GRADIENT) {
            PatternFillData fillFlags = (PatternFillData) fillInfo.getPattern();
            if (fillFlags.getPatternStyle().isPresent()) {
                hssfStyle.setFillPattern(toFillPatternType(fillPattern));
            }

            if (fillFlags.getForegroundColor().isPresent()) {
                hssfStyle.setFillForegroundColor(palette.toHssfColor(fillPattern.getPatternForegroundColor().toArgb()).getIndex());
            }

            if (fillFlags.getBackgroundColor().isPresent()) {
                hssfStyle.setFillBackgroundColor(palette.toHssfColor(fillPattern.getPatternBackgroundColor().toArgb()).getIndex());
            }
        }
    }

    private FillPatternType toFillPatternType(ExcelFillPattern pattern) {
        // Like toBorderStyle, this relies on the model's pattern style codes equalling POI's
        // FillPatternType codes.
        return FillPatternType.forInt(pattern.getPatternStyle().getValue());
    }

    private void applyFont(CellStyle style, HSSFCellStyle hssfStyle) {
        hssfStyle.setFont(getFont(style.getFont()));
    }

    /**
     * The first call for a font builds it and caches it. Only the properties present in its data
     * are set; the others keep the new POI font's defaults.
     */
    public HSSFFont getFont(ExcelFont font) {
        if (fonts.containsKey(font)) {
            return fonts.get(font);
        }

        HSSFFont hssfFont = workbook.createFont();
        FontData fontInfo = font.getData();
        if (fontInfo.getColor().isPresent()) {
            hssfFont.setColor(palette.toHssfColor(font.getColor().toArgb()).getIndex());
        }

        if (fontInfo.getItalic().isPresent()) {
            hssfFont.setItalic(font.isItalic());
        }

        if (!Strings.isNullOrEmpty(fontInfo.getName())) {
            hssfFont.setFontName(font.getName());
        }

        if (fontInfo.getSize().isPresent()) {
            // POI's setFontHeight takes twentieths of a point, and getSize is passed unscaled and
            // cast to short.
            hssfFont.setFontHeight((short) font.getSize());
        }

        if (fontInfo.getStrikeout().isPresent()) {
            hssfFont.setStrikeout(font.isStrikeout());
        }

        if (fontInfo.getUnderline().isPresent()) {
            hssfFont.setUnderline(toUnderline(font.getUnderlineStyle()));
        }

        if (fontInfo.getWeight().isPresent()) {
            // Weight maps to bold only above 500. For example, 700 gives bold, while 400 and 500
            // do not.
            hssfFont.setBold(font.getWeight() > 500);
        }

        // NORMAL is skipped so the font keeps its default offset; this is why the NORMAL case in
        // toTypeOffset is never reached from here.
        if (fontInfo.getScript().isPresent() && fontInfo.getScript().get() != ScriptPosition.NORMAL) {
            hssfFont.setTypeOffset(toTypeOffset(fontInfo.getScript().get()));
        }

        fonts.put(font, hssfFont);
        return hssfFont;
    }

    /**
     * NONE and any value not listed give U_NONE.
     */
    private byte toUnderline(UnderlineStyle style) {
        switch (style) {
            case SINGLE:
                return Font.U_SINGLE;
            case DOUBLE:
                return Font.U_DOUBLE;
            case SINGLE_ACCOUNTING:
                return Font.U_SINGLE_ACCOUNTING;
            case DOUBLE_ACCOUNTING:
                return Font.U_DOUBLE_ACCOUNTING;
            default:
                return Font.U_NONE;
        }
    }

    private short toTypeOffset(ScriptPosition position) {
        switch (position) {
            case NORMAL:
                return Font.SS_NONE;
            case SUPERSCRIPT:
                return Font.SS_SUPER;
            case SUBSCRIPT:
                return Font.SS_SUB;
            default:
                // Any position other than the three listed throws.
                throw new IllegalStateException();
        }
    }

    private void applyHorizontalAlignment(CellStyle style, HSSFCellStyle hssfStyle) {
        if (style.getAlignmentData().getHorizontal().isPresent()) {
            hssfStyle.setAlignment(toHorizontalAlignment(style.getHorizontalAlignment()));
        }
    }

    /**
     * Any value not listed, such as a general alignment, becomes GENERAL.
     */
    private HorizontalAlignment toHorizontalAlignment(HorizontalAlignmentStyle style) {
        switch (style) {
            case LEFT:
                return HorizontalAlignment.LEFT;
            case CENTER:
                return HorizontalAlignment.CENTER;
            case RIGHT:
                return HorizontalAlignment.RIGHT;
            case FILL:
                return HorizontalAlignment.FILL;
            case JUSTIFY:
                return HorizontalAlignment.JUSTIFY;
            case CENTER_ACROSS:
                return HorizontalAlignment.CENTER_SELECTION;
            case DISTRIBUTED:
                return HorizontalAlignment.DISTRIBUTED;
            default:
                return HorizontalAlignment.GENERAL;
        }
    }

    private void applyIndent(CellStyle style, HSSFCellStyle hssfStyle) {
        if (style.getAlignmentData().getIndent().isPresent()) {
            // The indent is cast to short, so a value outside the short range wraps.
            hssfStyle.setIndention((short) style.getIndent());
        }
    }

    private void applyVerticalText(CellStyle style, HSSFCellStyle hssfStyle) {
        if (style.isTextVertical()) {
            // 255 is the rotation value for vertically stacked text
            hssfStyle.setRotation((short) 255);
        }
    }

    private void applyLocked(CellStyle style, HSSFCellStyle hssfStyle) {
        // A new style is locked, so only an unlocked one is written.
        if (!style.isLocked()) {
            hssfStyle.setLocked(style.isLocked());
        }
    }

    private void applyUserStyleName(CellStyle style, HSSFCellStyle hssfStyle) {
        // Styles named Normal get no user style name; every other name, including ones from
        // built-in styles, is written.
        if (!Strings.areEqual(style.getName(), "Normal")) {
            hssfStyle.setUserStyleName(style.getName());
        }
    }

    private void applyDataFormat(CellStyle style, HSSFCellStyle hssfStyle) {
        // General is not written because a new HSSF style already uses the default format; any
        // other pattern is looked up in the workbook's format table, which adds it there if
        // missing.
        if (!Strings.areEqual(style.getNumberFormat(), GENERAL_FORMAT)) {
            hssfStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat(style.getNumberFormat()));
        }
    }

    private void applyQuotePrefix(CellStyle style, HSSFCellStyle hssfStyle) {
        // Only true is written; false is already the default of a new style. applyWrapText below
        // does the same.
        if (style.getQuotePrefix()) {
            hssfStyle.setQuotePrefixed(style.getQuotePrefix());
        }
    }

    private void applyRotation(CellStyle style, HSSFCellStyle hssfStyle) {
        // When text is vertical, the rotation is ignored so the 255 stacking value stays.
        if (style.getAlignmentData().getRotation().isPresent() && !style.isTextVertical()) {
            hssfStyle.setRotation((short) style.getRotation());
        }
    }

    private void applyShrinkToFit(CellStyle style, HSSFCellStyle hssfStyle) {
        if (style.getAlignmentData().getShrinkToFit().isPresent()) {
            hssfStyle.setShrinkToFit(style.isShrinkToFit());
        }
    }

    private void applyVerticalAlignment(CellStyle style, HSSFCellStyle hssfStyle) {
        if (style.getAlignmentData().getVertical().isPresent()) {
            hssfStyle.setVerticalAlignment(toVerticalAlignment(style.getVerticalAlignment()));
        }
    }

    /**
     * TOP and any value not listed map to TOP.
     */
    private VerticalAlignment toVerticalAlignment(VerticalAlignmentStyle style) {
        switch (style) {
            case CENTER:
                return VerticalAlignment.CENTER;
            case BOTTOM:
                return VerticalAlignment.BOTTOM;
            case JUSTIFY:
                return VerticalAlignment.JUSTIFY;
            case DISTRIBUTED:
                return VerticalAlignment.DISTRIBUTED;
            default:
                return VerticalAlignment.TOP;
        }
    }

    private void applyWrapText(CellStyle style, HSSFCellStyle hssfStyle) {
        if (style.isWrapText()) {
            hssfStyle.setWrapText(style.isWrapText());
        }
    }

    /**
     * Unlike applyBorders, this checks each side's line style against NONE rather than the
     * presence flags. Each drawn side sets its style and colour on the edge cells of the address,
     * and each one costs a palette lookup that may claim a new entry.
     */
    public void applyRegionBorders(MergedRange range, CellRangeAddress address, HSSFSheet sheet) {
        CellBorders borders = range.getStyle().getBorders();
        CellBorder border = borders.get(IndividualBorder.TOP);
        if (border.getLineStyle() != LineStyle.NONE) {
            RegionUtil.setBorderTop(toBorderStyle(border.getLineStyle()), address, sheet);
            RegionUtil.setTopBorderColor(getBorderColorIndex(border), address, sheet);
        }

        border = borders.get(IndividualBorder.RIGHT);
        if (border.getLineStyle() != LineStyle.NONE) {
            RegionUtil.setBorderRight(toBorderStyle(border.getLineStyle()), address, sheet);
            RegionUtil.setRightBorderColor(getBorderColorIndex(border), address, sheet);
        }

        border = borders.get(IndividualBorder.BOTTOM);
        if (border.getLineStyle() != LineStyle.NONE) {
            RegionUtil.setBorderBottom(toBorderStyle(border.getLineStyle()), address, sheet);
            RegionUtil.setBottomBorderColor(getBorderColorIndex(border), address, sheet);
        }

        border = borders.get(IndividualBorder.LEFT);
        if (border.getLineStyle() != LineStyle.NONE) {
            RegionUtil.setBorderLeft(toBorderStyle(border.getLineStyle()), address, sheet);
            RegionUtil.setLeftBorderColor(getBorderColorIndex(border), address, sheet);
        }
    }
}
