/*
 * Exercises worksheet column operations on the fixture of ExcelRowCollectionTest. The model field
 * builds a new workbook with Sheet1, and file and ws are read from it, so JUnit's fresh instance
 * per test keeps the tests apart. Each test sets up cells, styles, formulas, names, page breaks,
 * merges, validations, conditional formats or a picture. It then runs one insert, copy or remove
 * through ws.getColumns() and checks that each dependent item moved with the columns. Static name
 * and index conversion is checked last.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRule;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import org.junit.Test;

import static com.miretia.spreadsheet.ExcelRowCollectionTest.fails;
import static org.junit.Assert.*;

public class ExcelColumnCollectionTest {
    /**
     * Must stay declared before file and ws, because field initializers run in order and those two
     * read from it.
     */
    final ExcelRowCollectionTest model = new ExcelRowCollectionTest();
    final ExcelFile file = model.file;
    final ExcelWorksheet ws = model.ws;

    ExcelCell cell(String name) {
        return model.cell(name);
    }

    @Test
    public void getIterateAndCountColumns() {
        // Only a column that has been given a setting is listed, so iteration yields index 3 alone
        // while size reports 4, one past it. Index 16384 is one past the last column, 16383.
        ws.getColumn(3).setWidth(3000);
        for (ExcelColumn column : ws.getColumns())
            assertEquals(3, column.getIndex());
        assertEquals(4, ws.getColumns().size());
        fails(() -> ws.getColumns().get(16384), IndexOutOfBoundsException.class);
    }

    @Test
    public void insertEmptyColumns() {
        cell("B1").getStyle().setWrapText(true);
        ws.getColumn(1).setWidth(5000);
        cell("A2").setFormula("=B1+C1");
        file.getDefinedNames().addDefinedName("Col", "=Sheet1!$C$1", -1);
        ws.getVerticalPageBreaks().add(2);
        // Row 2, columns 0 to 3, i.e. A3:D3, which spans the insertion at column C and so widens
        // to A3:F3.
        ws.getCells().getSubrangeAbsolute(2, 0, 2, 3).setMerged(true);
        ExcelPicture picture = model.picture(0, 3);

        // Two columns go in at C. The new C and D take the format and width of B, which is why D1
        // wraps and column 3 is 5000 wide, while everything from C rightwards moves two places.
        ws.getColumns().insertEmpty(2, 2);

        assertTrue(cell("D1").getStyle().isWrapText());
        assertEquals(5000, ws.getColumn(3).getWidth());
        assertEquals("=B1+E1", cell("A2").getFormula());
        assertEquals("Sheet1!$E$1", model.name("Col"));
        assertEquals(4, ws.getVerticalPageBreaks().iterator().next().getColumn());
        assertEquals("A3:F3", cell("A3").getMergedRange().getName());
        assertEquals(5, picture.getPosition().getFrom().getColumn().getIndex());
    }

    @Test
    public void insertCopyOfColumn() {
        cell("B1").setFormula("=A1*2");
        cell("B2").setValue(4.0);
        ws.getColumn(1).setWidth(3000);
        ws.getCells().getSubrangeAbsolute(2, 1, 3, 1).setMerged(true);
        ws.getDataValidations().add(new DataValidation(new CellRange(ws, 0, 0, 2, 1)));
        ws.getConditionalFormatting().add(new ConditionalFormatRule("B1:B2", new FormulaCondition("B1>0")));

        // Copies column B into D. The relative A1 shifts by two to C1, merge B3:B4 yields D3:D4,
        // and the validation and the rule each gain the copied part as an extra range.
        ws.getColumns().insertCopy(3, ws.getColumns().get(1));

        assertEquals("=C1*2", cell("D1").getFormula());
        assertEquals(4.0, cell("D2").getValue());
        assertEquals("D3:D4", cell("D4").getMergedRange().getName());
        assertEquals("D1:D3", ws.getDataValidations().iterator().next().getCellRanges().get(1).getName());
        assertEquals("B1:B2 D1:D2", ws.getConditionalFormatting().get(0).getAppliesTo());

        ws.getColumn(2).setWidth(1234);
        ws.getColumn(3).setWidth(5000);
        // Two copies of column D go in at A and B and take D's width of 5000, not C's 1234. B1's
        // formula still points one column to its left.
        ws.getColumns().insertCopy(0, 2, ws.getColumns().get(3));
        assertEquals(5000, ws.getColumn(0).getWidth());
        assertEquals(5000, ws.getColumn(1).getWidth());
        assertEquals("=A1*2", cell("B1").getFormula());

        ExcelWorksheet from = file.addWorksheet("From");
        ExcelRowCollectionTest.cell(from, "C1").setFormula("=B1+D1");
        // A source column on another sheet keeps its relative offsets, so =B1+D1 in C becomes
        // =A1+C1 in B.
        ws.getColumns().insertCopy(1, from.getColumns().get(2));
        assertEquals("=A1+C1", cell("B1").getFormula());
    }

    @Test
    public void removeColumnsKeepsColumnLimit() {
        ws.getColumn(16383).setWidth(7000);
        cell("E1").setValue(7.0);
        cell("A1").setFormula("=SUM(B1:E1)+C1");
        ws.getVerticalPageBreaks().add(5);
        ws.getConditionalFormatting().add(new ConditionalFormatRule("C1:C3", new FormulaCondition("=C1>0")));

        // Removing C moves E1 to D1, shrinks SUM(B1:E1) to B1:D1, turns the direct C1 into #REF!,
        // moves the break at 5 to 4 and drops the rule whose only range was C1:C3. The column
        // count stays 16384 and the last column keeps its width.
        ws.getColumns().remove(2);

        assertEquals(16384, ws.getColumns().size());
        assertEquals(7000, ws.getColumn(16383).getWidth());
        assertEquals(7.0, cell("D1").getValue());
        assertEquals("=SUM(B1:D1)+#REF!", cell("A1").getFormula());
        assertEquals(4, ws.getVerticalPageBreaks().iterator().next().getColumn());
        assertEquals(0, ws.getConditionalFormatting().size());
    }

    @Test
    public void insertAndDeleteCellBlockRightAndLeft() {
        cell("B1").setValue("b");
        cell("B2").setValue("x");
        cell("C5").setFormula("=B1+B2");

        // Shifts row 0 alone, from column B, right by two columns. B1 goes to D1, while B2 and the
        // reference to it stay.
        ws.getColumns().insertCellBlock(0, 1, 2, 1);
        assertEquals("b", cell("D1").getValue());
        assertEquals("x", cell("B2").getValue());
        assertEquals("=D1+B2", cell("C5").getFormula());

        ws.getColumns().removeCellBlock(0, 1, 2, 1);
        assertEquals("b", cell("B1").getValue());
        assertEquals("=B1+B2", cell("C5").getFormula());

        ws.getCells().getSubrangeAbsolute(0, 3, 1, 3).setMerged(true);
        // The merge D1:D2 crosses the one-row band, so the shift is refused.
        fails(() -> ws.getColumns().insertCellBlock(0, 1, 1, 1), IllegalStateException.class);
    }

    @Test
    public void columnNamesAndIndexes() {
        // Indexes are zero-based and names are read case-insensitively. An empty name, a name past
        // XFD and a name containing a digit all throw.
        assertEquals(4, ExcelColumnCollection.columnNameToIndex("E"));
        assertEquals(26, ExcelColumnCollection.columnNameToIndex("aa"));
        assertEquals("AA", ExcelColumnCollection.columnIndexToName(26));
        assertEquals("XFD", ExcelColumnCollection.columnIndexToName(16383));
        for (String bad : new String[]{"", "XFE", "A1"})
            fails(() -> ExcelColumnCollection.columnNameToIndex(bad), IndexOutOfBoundsException.class);
    }
}
