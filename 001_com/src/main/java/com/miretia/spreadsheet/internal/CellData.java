/*
 * Holds one cell's value, parsed formula, comment and hyperlink in public fields, on top of the
 * style and flags from ElementData. copy builds a duplicate for another worksheet. Its style is
 * passed through the target workbook's styles, its formula is parsed again against the target, and
 * its comment and hyperlink are rebuilt field by field. clear sets the parts named by the options
 * to null.
 */
package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.ClearOptions;
import com.miretia.spreadsheet.ExcelComment;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.SpreadsheetHyperlink;

import java.util.EnumSet;

/**
 * Cell data: value, style, formula, comment and hyperlink.
 */
public final class CellData extends ElementData {
    public Object value;
    public ParsedFormula formula;
    public ExcelComment comment;
    public SpreadsheetHyperlink hyperlink;

    public CellData() {
    }

    /** Copy of this cell for targetWorksheet; the formula is parsed again there. */
    public CellData copy(ExcelWorksheet targetWorksheet, ExcelWorksheet sourceWorksheet) {
        CellData copy = new CellData();
        copy.setStyleData(targetWorksheet.getParent().getStyles().getDataToStore(getStyleData(), true));
        // The value object itself is shared, not copied.
        copy.value = value;
        if (formula != null)
            copy.formula = new ParsedFormula(targetWorksheet, formula.getText());
        // Comments and hyperlinks whose exists() is false are left out of the copy.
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

    /**
     * Style and flags are left as they are; only the comment, the content and the hyperlink can be
     * cleared.
     */
    public void clear(ExcelWorksheet worksheet, EnumSet<ClearOptions> options) {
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
