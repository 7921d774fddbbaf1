package com.miretia.spreadsheet.internal.zzc;

/**
 * Formatted text made of runs.
 */
public class zzb {
    private final RichTextRuns runs = new RichTextRuns();

    public RichTextRuns zzfInternal() {
        return runs;
    }

    @Override
    public String toString() {
        return runs.zzaInternal();
    }
}
