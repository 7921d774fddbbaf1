package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.CellStyle;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRule;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import com.miretia.spreadsheet.internal.styles.zzaq;
import com.miretia.spreadsheet.internal.styles.zzw;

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
class zzi {
    private final ExcelWorksheet worksheet;
    private final HSSFSheet sheet;
    private final zza palette;

    zzi(ExcelWorksheet worksheet, HSSFSheet sheet, zzy context) {
        this.worksheet = worksheet;
        this.sheet = sheet;
        this.palette = context.zzaInternal();
    }

    void zzaInternal() {
        HSSFSheetConditionalFormatting formatting = sheet.getSheetConditionalFormatting();
        for (ConditionalFormatRule rule : worksheet.getConditionalFormatting()) {
            if (!(rule.getCondition() instanceof FormulaCondition))
                continue;
            List<CellRangeAddress> regions = new ArrayList<>();
            for (String reference : rule.getAppliesTo().trim().split("\\s+")) {
                CellRangeAddress address = CellRangeAddress.valueOf(reference);
                address = zze.toAddress(address.getFirstRow(), address.getFirstColumn(), address.getLastRow(),
                        address.getLastColumn());
                if (address != null)
                    regions.add(address);
            }
            if (regions.isEmpty())
                continue;
            HSSFConditionalFormattingRule poiRule = formatting.createConditionalFormattingRule(
                    zze.withoutEquals(((FormulaCondition) rule.getCondition()).getFormula()));
            applyStyle(rule.getStyle(), poiRule);
            formatting.addConditionalFormatting(regions.toArray(new CellRangeAddress[0]), poiRule);
        }
    }

    /**
     * Only the font and fill properties the style sets are written.
     */
    private void applyStyle(CellStyle style, HSSFConditionalFormattingRule poiRule) {
        zzw font = style.getFont().zzaInternal();
        if (font.zzgInternal().isPresent() || font.zzcInternal().isPresent() || font.zzeInternal().isPresent()) {
            HSSFFontFormatting fontFormatting = poiRule.createFontFormatting();
            if (font.zzgInternal().isPresent())
                fontFormatting.setFontColorIndex(palette.zzaInternal(style.getFont().getColor().toArgb()).getIndex());
            if (font.zzcInternal().isPresent() || font.zzeInternal().isPresent())
                fontFormatting.setFontStyle(style.getFont().isItalic(), style.getFont().getWeight() > 500);
        }
        if (style.getFillPattern().zzaInternal().zzaInternal() instanceof zzaq) {
            zzaq fill = (zzaq) style.getFillPattern().zzaInternal().zzaInternal();
            if (fill.zzbInternal().isPresent() || fill.zzcInternal().isPresent() || fill.zzdInternal().isPresent()) {
                HSSFPatternFormatting patternFormatting = poiRule.createPatternFormatting();
                if (fill.zzbInternal().isPresent())
                    patternFormatting.setFillPattern((short) style.getFillPattern().getPatternStyle().getValue());
                if (fill.zzcInternal().isPresent())
                    patternFormatting.setFillForegroundColor(palette.zzaInternal(
                            style.getFillPattern().getPatternForegroundColor().toArgb()).getIndex());
                if (fill.zzdInternal().isPresent())
                    patternFormatting.setFillBackgroundColor(palette.zzaInternal(
                            style.getFillPattern().getPatternBackgroundColor().toArgb()).getIndex());
            }
        }
    }
}
