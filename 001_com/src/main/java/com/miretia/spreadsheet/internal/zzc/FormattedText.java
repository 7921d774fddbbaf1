/*
 * Holds one RichTextRuns instance for its whole life, and its string form is the runs' joined
 * text.
 */
package com.miretia.spreadsheet.internal.zzc;

/**
 * Formatted text made of runs.
 */
public class FormattedText {
    private final RichTextRuns runs = new RichTextRuns();

    public RichTextRuns getRuns() {
        return runs;
    }

    @Override
    public String toString() {
        return runs.getText();
    }
}
