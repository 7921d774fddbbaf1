/*
 * Each validation's cell ranges are clipped to the XLS grid and gathered in a
 * CellRangeAddressList, and a validation left with no range is skipped. toConstraint turns the
 * model's type and operator names into POI codes by their list position and calls the helper
 * factory for that type, adding or removing the leading '=' as each factory needs. toAddress and
 * withoutEquals are package-visible statics that ConditionalFormattingWriter calls as well.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.DataValidation;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.XlsSaveOptions;

import java.util.Arrays;
import java.util.List;

import org.bellanor.apache.poi.hssf.usermodel.HSSFSheet;
import org.bellanor.apache.poi.ss.usermodel.DataValidationConstraint;
import org.bellanor.apache.poi.ss.usermodel.DataValidationHelper;
import org.bellanor.apache.poi.ss.util.CellRangeAddress;
import org.bellanor.apache.poi.ss.util.CellRangeAddressList;

/**
 * Writes the data validations of a worksheet. The type and operator names are listed in the order of
 * POI's ValidationType and OperatorType codes.
 */
class DataValidationWriter {
    /**
     * The leading null puts each name at its code, e.g. "list" at 3 and "custom" at 7.
     */
    private static final List<String> TYPES = Arrays.asList(null, "whole", "decimal", "list", "date", "time",
            "textLength", "custom");
    private static final List<String> OPERATORS = Arrays.asList("between", "notBetween", "equal", "notEqual",
            "greaterThan", "lessThan", "greaterThanOrEqual", "lessThanOrEqual");

    private final ExcelWorksheet worksheet;
    private final HSSFSheet sheet;

    DataValidationWriter(ExcelWorksheet worksheet, HSSFSheet sheet, XlsSaveContext context) {
        this.worksheet = worksheet;
        this.sheet = sheet;
    }

    void write() {
        DataValidationHelper helper = sheet.getDataValidationHelper();
        for (DataValidation validation : worksheet.getDataValidations()) {
            CellRangeAddressList regions = new CellRangeAddressList();
            for (CellRange range : validation.getCellRanges()) {
                CellRangeAddress address = toAddress(range.getFirstRowIndex(), range.getFirstColumnIndex(),
                        range.getLastRowIndex(), range.getLastColumnIndex());
                if (address != null)
                    regions.addCellRangeAddress(address);
            }
            if (regions.countRanges() > 0)
                sheet.addValidationData(helper.createValidation(toConstraint(helper, validation), regions));
        }
    }

    private DataValidationConstraint toConstraint(DataValidationHelper helper, DataValidation validation) {
        // An unknown type or operator makes indexOf return -1, which is raised to 0: type any,
        // operator between.
        int type = Math.max(0, TYPES.indexOf(validation.getType()));
        int operator = Math.max(0, OPERATORS.indexOf(validation.getOperator()));
        String formula1 = validation.getFormula1();
        String formula2 = validation.getFormula2();
        switch (type) {
            case 0:
                // Code 0 is POI's any-value type, so no operator or formulas are needed.
                return helper.createNumericConstraint(0, 0, null, null);
            // For a quoted list the first and last characters are cut off as the quotes and the
            // rest is split on commas, e.g. "x,y" with its quotes gives the values x and y.
            case 3:
                // A quoted list holds the values themselves; anything else is a formula giving them.
                if (formula1.startsWith("\""))
                    return helper.createExplicitListConstraint(formula1.substring(1, formula1.length() - 1).split(","));
                return helper.createFormulaListConstraint(withoutEquals(formula1));
            case 4:
                // Date and time bounds are passed as formulas, so each gets a leading '='.
                return helper.createDateConstraint(operator, withEquals(formula1), withEquals(formula2), null);
            case 5:
                return helper.createTimeConstraint(operator, withEquals(formula1), withEquals(formula2));
            case 7:
                return helper.createCustomConstraint(withoutEquals(formula1));
            default:
                // Whole, decimal and textLength share the numeric constraint and are told apart by
                // the type code, e.g. decimal passes 2.
                return helper.createNumericConstraint(type, operator, withEquals(formula1), withEquals(formula2));
        }
    }

    // POI takes an expression starting with "=" as a formula and parses anything else as a literal.
    private static String withEquals(String formula) {
        // A null formula passes through, so an absent second bound stays absent; "5" becomes "=5".
        return formula == null || formula.startsWith("=") ? formula : "=" + formula;
    }

    static String withoutEquals(String formula) {
        // The formula must not be null; "=A1:A5" gives "A1:A5".
        return formula.startsWith("=") ? formula.substring(1) : formula;
    }

    /**
     * Cuts a range to the XLS grid; a range wholly outside it gives null.
     */
    static CellRangeAddress toAddress(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        // The grid limits come from the default XlsSaveOptions on each call.
        XlsSaveOptions limits = XlsSaveOptions.getDefault();
        // Only the start is tested, so a range starting on the grid is kept with its end clamped:
        // with R rows, rows 10 to R+5 become rows 10 to R-1.
        if (firstRow >= limits.getMaxRows() || firstColumn >= limits.getMaxColumns())
            return null;
        return new CellRangeAddress(firstRow, Math.min(lastRow, limits.getMaxRows() - 1), firstColumn,
                Math.min(lastColumn, limits.getMaxColumns() - 1));
    }
}
