/*
 * Keeps runs in the order they are added; getText joins their text in that order, and iteration
 * yields the same sequence.
 */
package com.miretia.spreadsheet.internal.zzc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RichTextRuns implements Iterable<RichTextRun> {
    private final List<RichTextRun> runs = new ArrayList<>();

    public void add(RichTextRun run) {
        runs.add(run);
    }

    /**
     * The whole text of all runs.
     */
    public String getText() {
        StringBuilder text = new StringBuilder();
        // A run whose text is null adds the word "null".
        for (RichTextRun run : runs)
            text.append(run.getText());
        return text.toString();
    }

    @Override
    public Iterator<RichTextRun> iterator() {
        return runs.iterator();
    }
}
