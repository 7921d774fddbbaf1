package com.miretia.spreadsheet;

/**
 * A data validation rule over some ranges of a worksheet.
 */
public final class DataValidation {
    private final CellRangeCollection cellRanges = CellRangeCollection.create();
    private String type;
    private String operator;
    private String formula1;
    private String formula2;

    /** A rule allowing any value on the ranges. */
    public DataValidation(CellRange... ranges) {
        for (CellRange range : ranges)
            cellRanges.addRange(range);
    }

    /** Copy of a rule for another worksheet (same ranges there). */
    public DataValidation(DataValidation source, ExcelWorksheet worksheet) {
        type = source.type;
        operator = source.operator;
        formula1 = source.formula1;
        formula2 = source.formula2;
        for (CellRange range : source.cellRanges)
            cellRanges.addRange(new CellRange(worksheet, range.getFirstRowIndex(), range.getFirstColumnIndex(),
                    range.getLastRowIndex(), range.getLastColumnIndex()));
    }

    public CellRangeCollection getCellRanges() {
        return cellRanges;
    }

    /** "whole", "decimal", "list", "date", "time", "textLength", "custom"; null = any value. */
    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

    /** "between", "notBetween", "equal", ...; null = between. */
    public String getOperator() {
        return operator;
    }

    public void setOperator(String value) {
        operator = value;
    }

    public String getFormula1() {
        return formula1;
    }

    public void setFormula1(String value) {
        formula1 = value;
    }

    public String getFormula2() {
        return formula2;
    }
}
