package com.miretia.spreadsheet.internal.calculationengine;

import com.miretia.spreadsheet.ExcelCell;

/**
 * Context of a formula visit: the cell whose formula is visited. References are bound to their
 * worksheet when the formula is parsed, so they do not depend on it.
 */
public final class FormulaContext {
    private ExcelCell cell;

    public FormulaContext(ExcelCell cell) {
        this.cell = cell;
    }

    public void setCell(ExcelCell cell) {
        this.cell = cell;
    }

    // Called before setCell when the next cell lies on another worksheet.
    public void changeWorksheet(ExcelCell cell) {
        this.cell = cell;
    }
}
