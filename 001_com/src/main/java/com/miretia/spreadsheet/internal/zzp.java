package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.ClearOptions;
import com.miretia.spreadsheet.ExcelComment;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.SpreadsheetHyperlink;

import java.util.EnumSet;

/**
 * Cell data: value, style, formula, comment and hyperlink.
 */
public final class zzp extends zzt {
    public Object value;
    public zza_2 formula;
    public ExcelComment comment;
    public SpreadsheetHyperlink hyperlink;

    public zzp() {
    }

    /** Copy of this cell for targetWorksheet; the formula is parsed again there. */
    public zzp zzaInternal(ExcelWorksheet targetWorksheet, ExcelWorksheet sourceWorksheet) {
        zzp copy = new zzp();
        copy.zzaInternal(targetWorksheet.getParent().getStyles().zzaInternal(zzbInternal(), true));
        copy.value = value;
        if (formula != null)
            copy.formula = new zza_2(targetWorksheet, formula.zzbInternal());
        if (comment != null && comment.exists()) {
            copy.comment = new ExcelComment();
            copy.comment.setText(comment.getText());
            copy.comment.setAuthor(comment.getAuthor());
            copy.comment.setVisible(comment.isVisible());
        }
        if (hyperlink != null && hyperlink.exists()) {
            copy.hyperlink = new SpreadsheetHyperlink();
            copy.hyperlink.setLocation(hyperlink.getLocation());
            copy.hyperlink.setExternal(hyperlink.isExternal());
            copy.hyperlink.setToolTip(hyperlink.getToolTip());
        }
        return copy;
    }

    public void zzaInternal(ExcelWorksheet worksheet, EnumSet<ClearOptions> options) {
        if (options.contains(ClearOptions.COMMENT))
            comment = null;
        if (options.contains(ClearOptions.CONTENT)) {
            value = null;
            formula = null;
        }
        if (options.contains(ClearOptions.HYPERLINK))
            hyperlink = null;
    }
}
