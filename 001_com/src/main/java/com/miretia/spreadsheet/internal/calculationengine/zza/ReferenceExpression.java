/*
 * Formula node of type REFERENCE wrapping one ExcelReference. ParsedFormula builds one per parsed
 * reference, and visitors reach the reference through getReference.
 */
package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.spreadsheet.internal.excelreference.ExcelReference;

/**
 * Reference node of a formula; shifting its reference element changes the formula text.
 */
public final class ReferenceExpression extends Expression {
    /**
     * The same object sits in ParsedFormula's reference list, so changing it changes the formula
     * text.
     */
    private final ExcelReference reference;

    public ReferenceExpression(ExcelReference reference) {
        this.reference = reference;
    }

    public ExcelReference getReference() {
        return reference;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.REFERENCE;
    }
}
