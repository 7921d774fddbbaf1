package com.miretia.spreadsheet.internal;

import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.internal.calculationengine.zza.zzb;
import com.miretia.spreadsheet.internal.excelreference.zzf;
import com.miretia.spreadsheet.internal.excelreference.zzh;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Parsed formula of a worksheet. It is kept as text and never evaluated: only its references are
 * nodes, so shifting them changes the text given by zzbInternal().
 */
public final class zza_2 {
    private final boolean leadingEquals;
    private final zzh references;
    private final List<zzb> nodes = new ArrayList<>();

    public zza_2(ExcelWorksheet worksheet, String formula) {
        leadingEquals = formula.startsWith("=");
        references = zzh.zzaInternal(worksheet.getParent(), formula, worksheet);
        for (zzf reference : references)
            nodes.add(new zzb(reference));
    }

    public String zzbInternal() {
        return (leadingEquals ? "=" : "") + references.zzbInternal();
    }

    /**
     * Visits every node; the text is rebuilt from the nodes, so changes made by the visitor show
     * in zzbInternal().
     */
    public void zzaInternal(com.miretia.spreadsheet.internal.calculationengine.zza_2 context, Predicate<Expression> visitor) {
        for (zzb node : nodes)
            visitor.test(node);
    }
}
