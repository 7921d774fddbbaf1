package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.zzd.zzd;

import java.util.Optional;

/**
 * A picture drawing: embedded image data or a linked file.
 */
public final class ExcelPicture extends ExcelDrawing {

    private final zzd source;
    private final ExcelPictureFormat format;

    private ExcelPicture(zzd source, ExcelPictureFormat format) {
        this.source = source;
        this.format = format;
    }

    public static ExcelPicture zzaInternal(zzd source, ExcelPictureFormat format) {
        return new ExcelPicture(source, format);
    }

    @Override
    public ExcelDrawingCollection zzaInternal(ExcelWorksheet worksheet) {
        return worksheet.getPictures();
    }

    public ExcelPictureFormat getPictureFormat() {
        return format;
    }

    public zzd zzjInternal() {
        return source;
    }

    public Optional<SpreadsheetColor> getTransparentColor() {
        return source.zzcInternal();
    }

    public void zzaInternal(Optional<SpreadsheetColor> transparentColor) {
        source.zzaInternal(transparentColor);
    }
}
