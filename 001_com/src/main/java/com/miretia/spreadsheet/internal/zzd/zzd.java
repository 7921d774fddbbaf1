package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.zzj;
import com.miretia.spreadsheet.SpreadsheetColor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * The source of a picture: embedded image data and/or a linked file, and its transparent colour.
 */
public final class zzd {

    private final zzj data;
    private final String linkedFile;
    private Optional<SpreadsheetColor> transparentColor;

    private zzd(zzj data, String linkedFile, Optional<SpreadsheetColor> transparentColor) {
        this.data = data;
        this.linkedFile = linkedFile;
        this.transparentColor = transparentColor;
    }

    /** Null when there is neither data nor a linked file. */
    public static zzd zzaInternal(zzj data, String linkedFile, Optional<SpreadsheetColor> transparentColor) {
        return data == null && linkedFile == null ? null : new zzd(data, linkedFile, transparentColor);
    }

    /** The image bytes: the embedded data, else the linked file's content. */
    public byte[] zzdInternal() throws IOException {
        return data != null ? data.zzaInternal() : Files.readAllBytes(Paths.get(linkedFile));
    }

    public String zzbInternal() {
        return linkedFile;
    }

    public Optional<SpreadsheetColor> zzcInternal() {
        return transparentColor;
    }

    public void zzaInternal(Optional<SpreadsheetColor> transparentColor) {
        this.transparentColor = transparentColor;
    }
}
