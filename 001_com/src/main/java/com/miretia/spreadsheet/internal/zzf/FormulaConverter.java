package com.miretia.spreadsheet.internal.zzf;

/**
 * Model formula text to the form POI's setCellFormula takes.
 */
final class FormulaConverter {

    static String toPoiFormula(String formula) {
        // The model keeps the leading '='; POI parses formula text without it. Error literals such
        // as "Sheet1!#REF!" are accepted by POI as they are.
        return formula.startsWith("=") ? formula.substring(1) : formula;
    }
}
