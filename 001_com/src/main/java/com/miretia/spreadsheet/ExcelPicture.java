/*
 * Represents one picture drawing on a worksheet by pairing a picture source with its image format,
 * both fixed when it is created. The transparent-color getter and setter keep no state of their
 * own and pass straight through to the source, so pictures built over the same source object share
 * that setting.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.zzd.PictureSource;

import java.util.Optional;

/**
 * A picture drawing: embedded image data or a linked file.
 */
public final class ExcelPicture extends ExcelDrawing {

    private final PictureSource source;
    private final ExcelPictureFormat format;

    private ExcelPicture(PictureSource source, ExcelPictureFormat format) {
        this.source = source;
        this.format = format;
    }

    /**
     * A null source is accepted here; the transparent-color accessors then throw a
     * NullPointerException when they reach it.
     */
    public static ExcelPicture create(PictureSource source, ExcelPictureFormat format) {
        return new ExcelPicture(source, format);
    }

    @Override
    public ExcelDrawingCollection getCollection(ExcelWorksheet worksheet) {
        return worksheet.getPictures();
    }

    public ExcelPictureFormat getPictureFormat() {
        return format;
    }

    public PictureSource getSource() {
        return source;
    }

    public Optional<SpreadsheetColor> getTransparentColor() {
        return source.getTransparentColor();
    }

    public void setTransparentColor(Optional<SpreadsheetColor> transparentColor) {
        source.setTransparentColor(transparentColor);
    }
}
