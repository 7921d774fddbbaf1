package com.miretia.spreadsheet.internal;

import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression;
import com.miretia.spreadsheet.internal.excelreference.ExcelReference;
import com.miretia.spreadsheet.internal.excelreference.ReferenceList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Parsed formula of a worksheet. It is kept as text and never evaluated: only its references are
 * nodes, so shifting them changes the text given by getText().
 */
public final class ParsedFormula {
    private final boolean leadingEquals;
    private final ReferenceList references;
    private final List<ReferenceExpression> nodes = new ArrayList<>();

    public ParsedFormula(ExcelWorksheet worksheet, String formula) {
        leadingEquals = formula.startsWith("=");
        references = ReferenceList.parse(worksheet.getParent(), formula, worksheet);
        for (ExcelReference reference : references)
            nodes.add(new ReferenceExpression(reference));
    }

    public String getText() {
        return (leadingEquals ? "=" : "") + references.getText();
    }

    /**
     * Visits every node; the text is rebuilt from the nodes, so changes made by the visitor show
     * in getText().
     */
    public void visit(com.miretia.spreadsheet.internal.calculationengine.FormulaContext context, Predicate<Expression> visitor) {
        for (ReferenceExpression node : nodes)
            visitor.test(node);
    }
}
