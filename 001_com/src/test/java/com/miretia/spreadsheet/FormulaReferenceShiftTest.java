/*
 * Checks how formula text follows changes to Sheet1's rows and columns. Each test gets a fresh
 * workbook with Sheet1 and My Sheet, whose space forces quotes in references. Formulas are set on
 * both sheets, then Sheet1 rows or columns are inserted, removed, copied or block-shifted, and the
 * rewritten text is compared. Conditional-format ranges and direct ReferenceList parsing and
 * joining are covered too.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRule;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import com.miretia.spreadsheet.internal.excelreference.RangeReference;
import com.miretia.spreadsheet.internal.excelreference.ReferenceList;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class FormulaReferenceShiftTest {
    private ExcelFile file;
    private ExcelWorksheet ws, other;

    @Before
    public void setUp() {
        file = new ExcelFile();
        ws = file.addWorksheet("Sheet1");
        other = file.addWorksheet("My Sheet");
    }

    private static ExcelCell cell(ExcelWorksheet ws, String name) {
        RowColumn rc = CellRange.positionToRowColumn(name);
        return ws.getRow(rc.getRow()).getCell(rc.getColumn());
    }

    @Test
    public void rowInsertAndRemoveFollowExcelRules() {
        cell(ws, "A1").setFormula("=SUM(B2:B4)+B1+$B$5+B3+SUM(C:C)+SUM(3:4)+LOG10(B6)&\"B5\"");
        cell(other, "A1").setFormula("=Sheet1!B3+B3+'Sheet1'!A1:A9+SUM(Sheet1!A1:A3)");
        cell(other, "A2").setFormula("=SUM('My Sheet'!B3,Unknown!B3)");

        ws.getRows().insertEmpty(2, 2);
        // Ranges spanning the insertion grow, references at or below it move (absolute ones too),
        // whole columns stay; text in quotes and function names are not references.
        assertEquals("=SUM(B2:B6)+B1+$B$7+B5+SUM(C:C)+SUM(5:6)+LOG10(B8)&\"B5\"", cell(ws, "A1").getFormula());
        // References on My Sheet that have no sheet name, or that name My Sheet or an unknown
        // sheet, do not follow Sheet1's changes. References naming Sheet1, quoted or not, do.
        assertEquals("=Sheet1!B5+B3+'Sheet1'!A1:A11+SUM(Sheet1!A1:A5)", cell(other, "A1").getFormula());
        assertEquals("=SUM('My Sheet'!B3,Unknown!B3)", cell(other, "A2").getFormula());

        // Rows 3 to 5 go. B2:B6 keeps B2 and B6 moves up to B3, B5 is removed, and whole rows 5:6
        // become 3:3.
        ws.getRows().remove(2, 3);
        // Partly removed ranges shrink, wholly removed references become #REF!.
        assertEquals("=SUM(B2:B3)+B1+$B$4+#REF!+SUM(C:C)+SUM(3:3)+LOG10(B5)&\"B5\"", cell(ws, "A1").getFormula());
        assertEquals("=Sheet1!#REF!+B3+'Sheet1'!A1:A8+SUM(Sheet1!A1:A2)", cell(other, "A1").getFormula());
    }

    @Test
    public void columnInsertAndRemoveFollowExcelRules() {
        cell(ws, "A5").setFormula("=SUM(B:C)+SUM(2:2)+$C$1+SUM(A1:D1)+SUM(A3:B3)+'My Sheet'!C1");

        ws.getColumns().insertEmpty(2);
        assertEquals("=SUM(B:D)+SUM(2:2)+$D$1+SUM(A1:E1)+SUM(A3:B3)+'My Sheet'!C1", cell(ws, "A5").getFormula());

        // B and C go, so B:D and A1:E1 each lose two columns and $D$1 moves to B. A3:B3 keeps its
        // two-part form as A3:A3.
        ws.getColumns().remove(1, 2);
        assertEquals("=SUM(B:B)+SUM(2:2)+$B$1+SUM(A1:C1)+SUM(A3:A3)+'My Sheet'!C1", cell(ws, "A5").getFormula());
    }

    @Test
    public void cellBlockShiftMovesOnlyReferencesInsideTheBand() {
        cell(ws, "A1").setFormula("=B3+C3+SUM(B3:C4)+SUM(B3:B4)");

        // Shifts column B alone down two rows from row 3. B3 and B3:B4 move, while C3 and B3:C4,
        // which reaches outside the band, stay.
        ws.getRows().insertCellBlock(2, 1, 1, 2);
        assertEquals("=B5+C3+SUM(B3:C4)+SUM(B5:B6)", cell(ws, "A1").getFormula());
        // Removing B4:B5 turns B5 into #REF! and shrinks B5:B6 to its moved end, B4.
        ws.getRows().removeCellBlock(3, 1, 1, 2);
        assertEquals("=#REF!+C3+SUM(B3:C4)+SUM(B4:B4)", cell(ws, "A1").getFormula());

        cell(ws, "A2").setFormula("=C2+C3+SUM(C2:C3)");
        ws.getColumns().insertCellBlock(1, 2, 2, 1);
        assertEquals("=E2+C3+SUM(C2:C3)", cell(ws, "A2").getFormula());
    }

    @Test
    public void copiedFormulasMoveRelativeParts() {
        cell(ws, "C3").setFormula("=A2+$A$1+A$1+$A2+SUM($A$1:A2)");
        // Copying row 3 to row 6 moves the relative row parts by three and keeps the $-marked
        // parts. The source formula is left as it was.
        ws.getRows().insertCopy(5, ws.getRows().get(2));
        assertEquals("=A5+$A$1+A$1+$A5+SUM($A$1:A5)", cell(ws, "C6").getFormula());
        assertEquals("=A2+$A$1+A$1+$A2+SUM($A$1:A2)", cell(ws, "C3").getFormula());

        // A relative reference copied off the sheet becomes #REF!.
        cell(ws, "F1").setFormula("=E1+$E$1");
        ws.getColumns().insertCopy(0, ws.getColumns().get(5));
        // E1 lies one column left of F1, which is off the sheet when copied to A1. $E$1 is not
        // moved by the copy but follows the insertion to $F$1.
        assertEquals("=#REF!+$F$1", cell(ws, "A1").getFormula());
    }

    @Test
    public void conditionalFormatsDropRemovedRanges() {
        ws.getConditionalFormatting().add(new ConditionalFormatRule("A2:B3 D5,C9", new FormulaCondition("$D5>0")));
        ws.getConditionalFormatting().add(new ConditionalFormatRule("A5", new FormulaCondition("TRUE")));

        // Removing row 5 drops D5 from the first rule, moves C9 to C8 and turns the condition's
        // $D5 into #REF!. The second rule loses its only range, so the whole rule goes.
        ws.getRows().remove(4);

        assertEquals(1, ws.getConditionalFormatting().size());
        ConditionalFormatRule rule = ws.getConditionalFormatting().get(0);
        assertEquals("A2:B3 C8", rule.getAppliesTo());
        assertEquals("#REF!>0", ((FormulaCondition) rule.getCondition()).getFormula());
    }

    @Test
    public void referenceListsParseAndJoin() {
        // Space and comma both separate ranges, and join uses the separator it is given. A range
        // parses to a CellRange, a single cell to an ExcelCell, and a quoted sheet name to a
        // RangeReference on that worksheet.
        ReferenceList list = ReferenceList.parse(file, "A1:B3 D4,'My Sheet'!$E$5", ws);
        assertEquals(3, list.size());
        assertEquals("A1:B3 D4 'My Sheet'!$E$5", list.join(' '));
        assertTrue(list.get(0).getTarget() instanceof CellRange);
        assertTrue(list.get(1).getTarget() instanceof ExcelCell);
        assertSame(other, ((RangeReference) list.get(2)).getWorksheet());

        // withRange gives a new reference on the same sheet, rendered absolute, so rows 6 to 7 and
        // columns 2 to 4 read $C$7:$E$8.
        RangeReference copy = ((RangeReference) list.get(2)).withRange(new CellRange(other, 6, 2, 7, 4));
        assertEquals("'My Sheet'!$C$7:$E$8", copy.toString());
        list.remove(0);
        list.add(copy);
        assertEquals("D4 'My Sheet'!$E$5 'My Sheet'!$C$7:$E$8", list.join(' '));

        String text = "=IF(A1>0,\"A1\",[1]Sheet1!A1)+{1,2;3,4}+1E+5+#N/A+R2D2(A1B)";
        // Of all these tokens only one is taken as a reference, and getText returns the formula
        // without its leading "=".
        ReferenceList formula = ReferenceList.parse(file, text, ws);
        assertEquals(1, formula.size());
        assertEquals(text.substring(1), formula.getText());

        // A global name's unqualified reference has no sheet and stays text.
        assertEquals(1, ReferenceList.parse(file, "Sheet1!$A$1,$B$2", null).size());
    }
}
