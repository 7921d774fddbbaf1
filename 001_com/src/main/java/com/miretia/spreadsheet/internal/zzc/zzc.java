package com.miretia.spreadsheet.internal.zzc;

import com.miretia.spreadsheet.ExcelFont;

/**
 * One run of a rich text: its text and, if it has one, its own font.
 */
public class zzc {
    private final String text;
    private final ExcelFont font;

    public zzc(String text, ExcelFont font) {
        this.text = text;
        this.font = font;
    }

    public String zzaInternal() {
        return text;
    }

    public ExcelFont zzbInternal() {
        return font;
    }

    public boolean zzcInternal() {
        return font != null;
    }
}
