package com.miretia.spreadsheet.internal.zzc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RichTextRuns implements Iterable<zzc> {
    private final List<zzc> runs = new ArrayList<>();

    public void add(zzc run) {
        runs.add(run);
    }

    /**
     * The whole text of all runs.
     */
    public String zzaInternal() {
        StringBuilder text = new StringBuilder();
        for (zzc run : runs)
            text.append(run.zzaInternal());
        return text.toString();
    }

    @Override
    public Iterator<zzc> iterator() {
        return runs.iterator();
    }
}
