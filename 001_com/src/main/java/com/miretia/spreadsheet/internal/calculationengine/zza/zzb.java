package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.spreadsheet.internal.excelreference.zzf;

/**
 * Reference node of a formula; shifting its reference element changes the formula text.
 */
public final class zzb extends Expression {
    private final zzf reference;

    public zzb(zzf reference) {
        this.reference = reference;
    }

    public zzf zzaInternal() {
        return reference;
    }

    @Override
    public ExpressionType zzbInternal() {
        return ExpressionType.REFERENCE;
    }
}
