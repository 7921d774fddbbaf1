package com.miretia.spreadsheet.conditionalformatting;

/**
 * A condition met where the formula is true.
 */
public class FormulaCondition extends Condition {
    private String formula;

    public FormulaCondition(String formula) {
        setFormula(formula);
    }

    public String getFormula() {
        return formula;
    }

    /** Stored without a leading '='. */
    public void setFormula(String value) {
        formula = value.startsWith("=") ? value.substring(1) : value;
    }

    @Override
    Condition copy() {
        return new FormulaCondition(formula);
    }
}
