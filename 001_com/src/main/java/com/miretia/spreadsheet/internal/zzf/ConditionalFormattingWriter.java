/*
 * For each rule with a formula condition, the space-separated references in appliesTo are parsed,
 * clipped to the XLS grid through DataValidationWriter.toAddress and gathered as the regions of
 * one POI rule whose formula has its leading '=' removed. applyStyle then adds a font block and a
 * pattern block only for the properties the rule's style sets, turning each colour into a palette
 * index through the ColorPalette the save context supplies. A rule whose ranges all fall off the
 * grid is not written.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.CellStyle;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRule;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import com.miretia.spreadsheet.internal.styles.PatternFillData;
import com.miretia.spreadsheet.internal.styles.FontData;

import java.util.ArrayList;
import java.util.List;

import org.bellanor.apache.poi.hssf.usermodel.HSSFConditionalFormattingRule;
import org.bellanor.apache.poi.hssf.usermodel.HSSFFontFormatting;
import org.bellanor.apache.poi.hssf.usermodel.HSSFPatternFormatting;
import org.bellanor.apache.poi.hssf.usermodel.HSSFSheet;
import org.bellanor.apache.poi.hssf.usermodel.HSSFSheetConditionalFormatting;
import org.bellanor.apache.poi.ss.util.CellRangeAddress;

/**
 * Writes the formula rules of a worksheet's conditional formatting with their font and fill. Rules of
 * other kinds are not written to XLS.
 */
class ConditionalFormattingWriter {
    private final ExcelWorksheet worksheet;
    private final HSSFSheet sheet;
    /**
     * Colours pass through its toHssfColor, which may redefine a custom palette entry when the
     * palette has no exact match.
     */
    private final ColorPalette palette;

    ConditionalFormattingWriter(ExcelWorksheet worksheet, HSSFSheet sheet, XlsSaveContext context) {
        this.worksheet = worksheet;
        this.sheet = sheet;
        this.palette = context.getPalette();
    }

    void write() {
        HSSFSheetConditionalFormatting formatting = sheet.getSheetConditionalFormatting();
        for (ConditionalFormatRule rule : worksheet.getConditionalFormatting()) {
            if (!(rule.getCondition() instanceof FormulaCondition))
                continue;
            List<CellRangeAddress> regions = new ArrayList<>();
            // Trimming first matters because split keeps a leading empty token, e.g. " A1 B2"
            // would split into "", "A1" and "B2".
            for (String reference : rule.getAppliesTo().trim().split("\\s+")) {
                CellRangeAddress address = CellRangeAddress.valueOf(reference);
                // A range past the XLS row or column limit is cut to it, and one starting past the
                // limit gives null and is dropped.
                address = DataValidationWriter.toAddress(address.getFirstRow(), address.getFirstColumn(), address.getLastRow(),
                        address.getLastColumn());
                if (address != null)
                    regions.add(address);
            }
            if (regions.isEmpty())
                continue;
            // E.g. "=A1>5" is passed to POI as "A1>5".
            HSSFConditionalFormattingRule poiRule = formatting.createConditionalFormattingRule(
                    DataValidationWriter.withoutEquals(((FormulaCondition) rule.getCondition()).getFormula()));
            applyStyle(rule.getStyle(), poiRule);
            formatting.addConditionalFormatting(regions.toArray(new CellRangeAddress[0]), poiRule);
        }
    }

    /**
     * Only the font and fill properties the style sets are written.
     */
    private void applyStyle(CellStyle style, HSSFConditionalFormattingRule poiRule) {
        FontData font = style.getFont().getData();
        // A rule with none of colour, weight or italic set gets no font block at all.
        if (font.getColor().isPresent() || font.getWeight().isPresent() || font.getItalic().isPresent()) {
            HSSFFontFormatting fontFormatting = poiRule.createFontFormatting();
            if (font.getColor().isPresent())
                fontFormatting.setFontColorIndex(palette.toHssfColor(style.getFont().getColor().toArgb()).getIndex());
            if (font.getWeight().isPresent() || font.getItalic().isPresent())
                fontFormatting.setFontStyle(style.getFont().isItalic(), style.getFont().getWeight() > 500);
        }
        // Fills other than a pattern fill write no pattern block.
        if (style.getFillPattern().getData().getPattern() instanceof PatternFillData) {
            PatternFillData fill = (PatternFillData) style.getFillPattern().getData().getPattern();
            if (fill.getPatternStyle().isPresent() || fill.getForegroundColor().isPresent() || fill.getBackgroundColor().isPresent()) {
                HSSFPatternFormatting patternFormatting = poiRule.createPatternFormatting();
                if (fill.getPatternStyle().isPresent())
                    patternFormatting.setFillPattern((short) style.getFillPattern().getPatternStyle().getValue());
                if (fill.getForegroundColor().isPresent())
                    patternFormatting.setFillForegroundColor(palette.toHssfColor(
                            style.getFillPattern().getPatternForegroundColor().toArgb()).getIndex());
                if (fill.getBackgroundColor().isPresent())
                    patternFormatting.setFillBackgroundColor(palette.toHssfColor(
                            style.getFillPattern().getPatternBackgroundColor().toArgb()).getIndex());
            }
        }
    }
}
