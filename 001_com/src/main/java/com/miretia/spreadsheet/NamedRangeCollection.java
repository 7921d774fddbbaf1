package com.miretia.spreadsheet;

/**
 * Named ranges of a worksheet, kept as defined names of the workbook.
 */
public final class NamedRangeCollection {
    private final ExcelWorksheet worksheet;

    NamedRangeCollection(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    /** Names the range, in the workbook (global) or in this worksheet only. */
    public void add(String name, CellRange range, boolean global) {
        String position = range.getName().replaceAll("([A-Z]+)([0-9]+)", "\\$$1\\$$2");
        worksheet.getParent().getDefinedNames().addDefinedName(name,
                "='" + worksheet.getName().replace("'", "''") + "'!" + position, global ? -1 : worksheet.getIndex());
    }
}
