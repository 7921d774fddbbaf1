package com.miretia.spreadsheet.internal.zzc;

import com.miretia.spreadsheet.ExcelFont;

/**
 * One run of a rich text: its text and, if it has one, its own font.
 */
public class RichTextRun {
    private final String text;
    private final ExcelFont font;

    public RichTextRun(String text, ExcelFont font) {
        this.text = text;
        this.font = font;
    }

    public String getText() {
        return text;
    }

    public ExcelFont getFont() {
        return font;
    }

    public boolean hasFont() {
        return font != null;
    }
}
