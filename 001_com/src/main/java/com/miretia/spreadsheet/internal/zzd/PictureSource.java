package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.BinaryData;
import com.miretia.spreadsheet.SpreadsheetColor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * The source of a picture: embedded image data and/or a linked file, and its transparent colour.
 */
public final class PictureSource {

    private final BinaryData data;
    private final String linkedFile;
    private Optional<SpreadsheetColor> transparentColor;

    private PictureSource(BinaryData data, String linkedFile, Optional<SpreadsheetColor> transparentColor) {
        this.data = data;
        this.linkedFile = linkedFile;
        this.transparentColor = transparentColor;
    }

    /** Null when there is neither data nor a linked file. */
    public static PictureSource create(BinaryData data, String linkedFile, Optional<SpreadsheetColor> transparentColor) {
        return data == null && linkedFile == null ? null : new PictureSource(data, linkedFile, transparentColor);
    }

    /** The image bytes: the embedded data, else the linked file's content. */
    public byte[] readData() throws IOException {
        return data != null ? data.getBytes() : Files.readAllBytes(Paths.get(linkedFile));
    }

    public String getLinkedFile() {
        return linkedFile;
    }

    public Optional<SpreadsheetColor> getTransparentColor() {
        return transparentColor;
    }

    public void setTransparentColor(Optional<SpreadsheetColor> transparentColor) {
        this.transparentColor = transparentColor;
    }
}
