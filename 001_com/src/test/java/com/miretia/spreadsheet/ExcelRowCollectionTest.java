/*
 * Holds the row tests and a fixture that ExcelColumnCollectionTest reuses by building an instance
 * of this class. Each instance owns a new ExcelFile with worksheet Sheet1. The helpers resolve
 * A1-style names to cells, read a defined name's reference text, anchor a picture, and assert that
 * a job throws one exact exception class. Each test runs one insert, copy, remove or cell-block
 * shift through ws.getRows() and checks the dependent items afterwards. The Intervals list helpers
 * and row name conversion are checked at the end.
 */
package com.miretia.spreadsheet;

import com.miretia.internal.core.zzb.BinaryData;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRule;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import com.miretia.spreadsheet.internal.Intervals;
import com.miretia.spreadsheet.internal.zzd.PictureSource;
import com.miretia.spreadsheet.tables.Table;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import static org.junit.Assert.*;

public class ExcelRowCollectionTest {
    final ExcelFile file = new ExcelFile();
    final ExcelWorksheet ws = file.addWorksheet("Sheet1");

    ExcelCell cell(String name) {
        return cell(ws, name);
    }

    /**
     * Converts the name to a zero-based row and column, then looks up the row first and the cell
     * second. It is static so that tests can reach other worksheets.
     */
    static ExcelCell cell(ExcelWorksheet ws, String name) {
        RowColumn rc = CellRange.positionToRowColumn(name);
        return ws.getRow(rc.getRow()).getCell(rc.getColumn());
    }

    /**
     * Returns the reference text of the first matching name, which carries no leading "=", or null
     * when no name matches.
     */
    String name(String definedName) {
        for (DefinedName n : file.getDefinedNames())
            if (n.getName().equals(definedName))
                return n.getReferences().getText();
        return null;
    }

    /**
     * Anchors the picture from (row, column) to (row + 3, column + 2) with zero offsets. It
     * returns the picture so a test can read the anchor after a shift.
     */
    ExcelPicture picture(int row, int column) {
        ExcelPicture picture = ExcelPicture.create(PictureSource.create(new BinaryData(new byte[]{1}), null, Optional.empty()), ExcelPictureFormat.PNG);
        picture.getCollection(ws).add(picture, ExcelDrawingPosition.twoCellAnchor(ws,
                new AnchorCell(ws.getColumn(column), ws.getRow(row), 0, 0),
                new AnchorCell(ws.getColumn(column + 2), ws.getRow(row + 3), 0, 0)), false);
        return picture;
    }

    /**
     * fail() throws an AssertionError, which is not a RuntimeException. A job that throws nothing
     * therefore escapes the catch and fails the test. The class is compared exactly, so a subclass
     * of the expected exception fails too.
     */
    static void fails(Runnable job, Class<? extends RuntimeException> expected) {
        try {
            job.run();
            fail();
        } catch (RuntimeException e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void getIterateAndCountRows() {
        cell("A3").setValue(1.0);
        ws.getRow(5).setHeight(400);
        List<Integer> indexes = new ArrayList<>();
        // A3's value and row 5's height make rows 2 and 5 the only ones present. Size is one past
        // the highest of them, 6, and 1048576 is one past the last row index.
        for (ExcelRow row : ws.getRows())
            indexes.add(row.getIndex());
        assertEquals("[2, 5]", indexes.toString());
        assertEquals(6, ws.getRows().size());
        fails(() -> ws.getRows().get(1048576), IndexOutOfBoundsException.class);
    }

    @Test
    public void insertEmptyRows() {
        cell("A5").setValue(10.0);
        cell("C1").setFormula("=SUM(A4:A6)+A2");
        file.getDefinedNames().addDefinedName("Data", "=Sheet1!$A$5", -1);
        ws.getHorizontalPageBreaks().add(4);
        ws.getCells().getSubrangeAbsolute(4, 1, 5, 2).setMerged(true);
        ws.getCells().getSubrangeAbsolute(1, 4, 3, 4).setMerged(true);
        ExcelPicture picture = picture(6, 1);

        // Two rows go in at index 2. A5 moves to A7, SUM(A4:A6) becomes A6:A8 while A2 above
        // stays, and the break at 4 goes to 6. Merge B5:C6 becomes B7:C8, E2:E4 spans the
        // insertion and grows to E2:E6, and the picture starts at row 8.
        ws.getRows().insertEmpty(2, 2);

        assertEquals(10.0, cell("A7").getValue());
        assertEquals("=SUM(A6:A8)+A2", cell("C1").getFormula());
        assertEquals("Sheet1!$A$7", name("Data"));
        assertEquals(6, ws.getHorizontalPageBreaks().iterator().next().getRow());
        assertEquals("B7:C8", cell("B7").getMergedRange().getName());
        assertEquals("E2:E6", cell("E2").getMergedRange().getName());
        assertEquals(8, picture.getPosition().getFrom().getRow().getIndex());
    }

    @Test
    public void insertCopiesOfRow() {
        cell("B2").setValue("x");
        cell("B2").getStyle().setWrapText(true);
        cell("C2").setFormula("=B2+$B$1");
        ws.getCells().getSubrangeAbsolute(1, 3, 1, 4).setMerged(true);
        ws.getDataValidations().add(new DataValidation(new CellRange(ws, 1, 0, 1, 2)));
        ws.getConditionalFormatting().add(new ConditionalFormatRule("A2:C2", new FormulaCondition("=$A2>0")));

        // Two copies of row 2 go in at rows 4 and 5. The relative B2 moves three rows to B5 while
        // $B$1 stays, and the two copied validation rows join into the one range A4:C5.
        ws.getRows().insertCopy(3, 2, ws.getRows().get(1));

        assertEquals("x", cell("B5").getValue());
        assertTrue(cell("B5").getStyle().isWrapText());
        assertEquals("=B5+$B$1", cell("C5").getFormula());
        assertEquals("D5:E5", cell("E5").getMergedRange().getName());
        assertEquals("A4:C5", ws.getDataValidations().iterator().next().getCellRanges().get(1).getName());
        assertEquals("A2:C2 A4:C5", ws.getConditionalFormatting().get(0).getAppliesTo());

        ExcelWorksheet other = file.addWorksheet("Other");
        cell(other, "B1").setFormula("=A1*2");
        other.getDataValidations().add(new DataValidation(new CellRange(other, 0, 0, 2, 0)));
        // A copy of Other's first row goes in at the top and pushes Sheet1 down, so x moves to B6.
        // The new validation covers only the copied row's part, A1, and Other's own validation is
        // left unchanged.
        ws.getRows().insertCopy(0, other.getRows().get(0));

        assertEquals("x", cell("B6").getValue());
        assertEquals("=A1*2", cell("B1").getFormula());
        DataValidation copied = null;
        for (DataValidation dv : ws.getDataValidations())
            copied = dv;
        assertEquals("A1", copied.getCellRanges().get(0).getName());
        assertEquals("A1:A3", other.getDataValidations().iterator().next().getCellRanges().get(0).getName());

        cell(other, "A6").setValue("src");
        cell(other, "C6").setFormula("=B6+1");
        // The source row lies below the insertion point, so it moves too. The copy in row 2 gets
        // =B2+1, and the original, now in row 7, refers to B7.
        other.getRows().insertCopy(1, other.getRow(5));
        assertEquals("src", cell(other, "A2").getValue());
        assertEquals("=B2+1", cell(other, "C2").getFormula());
        assertEquals("=B7+1", cell(other, "C7").getFormula());
    }

    @Test
    public void removeRows() {
        ExcelWorksheet other = file.addWorksheet("Other");
        cell("A10").setValue(3.0);
        cell(other, "A1").setFormula("=SUM(Sheet1!A5:A10)+Sheet1!A6");
        file.getDefinedNames().addDefinedName("Last", "=Sheet1!$A$10", -1);
        ws.getHorizontalPageBreaks().add(6);
        ws.getHorizontalPageBreaks().add(12);
        ExcelPicture picture = picture(20, 0);

        // Removes rows 6 and 7. A10 becomes A8, the range on the other sheet shrinks and Sheet1!A6
        // becomes Sheet1!#REF!. The first break reported is 12 moved up to 10, and the picture
        // anchor moves from row 20 to 18.
        ws.getRows().remove(5, 2);

        assertEquals(3.0, cell("A8").getValue());
        assertEquals("=SUM(Sheet1!A5:A8)+Sheet1!#REF!", cell(other, "A1").getFormula());
        assertEquals("Sheet1!$A$8", name("Last"));
        assertEquals(10, ws.getHorizontalPageBreaks().iterator().next().getRow());
        assertEquals(18, picture.getPosition().getFrom().getRow().getIndex());
    }

    @Test
    public void removeRowsAdjustsOrRefusesTables() {
        Table table = ws.getTables().add("T", new CellRange(ws, 2, 0, 6, 1), true);
        ws.getTables().add("U", new CellRange(ws, 10, 0, 12, 1), false);

        // Row index 6 is T's last row, and removing it leaves T without a totals row. U moves up
        // to rows 9 to 11, which the next call removes whole, deleting U.
        ws.getRows().remove(6);
        assertFalse(table.hasTotalsRow());
        ws.getRows().remove(9, 3);
        assertEquals(1, ws.getTables().size());

        // Removing T's first row, or all of its rows below that one, is refused, and T's range
        // stays as it was.
        fails(() -> ws.getRows().remove(2), IllegalStateException.class);
        fails(() -> ws.getRows().remove(3, 3), IllegalStateException.class);
        assertEquals("A3:B6", table.getRange().getName());
    }

    @Test
    public void insertAndDeleteCellBlockDownAndUp() {
        cell("A3").setValue("a");
        cell("C3").setValue("c");
        cell("B1").getStyle().setWrapText(true);
        cell("D1").setFormula("=A3&C3");
        ws.getDataValidations().add(new DataValidation(new CellRange(ws, 0, 0, 0, 1)));

        // Shifts columns A and B down two rows from row 2, so A3 goes to A5 while C3 stays. The
        // inserted B2 takes B1's format, and the validation on A1:B1 gains A2:B3.
        ws.getRows().insertCellBlock(1, 0, 2, 2);

        assertNull(cell("A3").getValue());
        assertEquals("a", cell("A5").getValue());
        assertEquals("c", cell("C3").getValue());
        assertTrue(cell("B2").getStyle().isWrapText());
        assertEquals("=A5&C3", cell("D1").getFormula());
        assertEquals("A2:B3", ws.getDataValidations().iterator().next().getCellRanges().get(1).getName());

        ws.getRows().removeCellBlock(1, 0, 2, 2);
        assertEquals("a", cell("A3").getValue());
        assertEquals("=A3&C3", cell("D1").getFormula());
        // a block taller than the rows below its start leaves no cell behind
        ws.getRows().removeCellBlock(2, 0, 1, 4);
        assertNull(cell("A3").getValue());
        assertEquals("c", cell("C3").getValue());

        ws.getCells().getSubrangeAbsolute(5, 1, 5, 2).setMerged(true);
        // Merge B6:C6 lies partly inside the A:B band, so the shift is refused.
        fails(() -> ws.getRows().insertCellBlock(1, 0, 2, 1), IllegalStateException.class);
    }

    @Test
    public void insertPushesLastRowOut() {
        cell("A1048576").setValue(1.0);
        ws.getCells().getSubrangeAbsolute(1048575, 1, 1048575, 2).setMerged(true);

        // The value and merge in the last row are pushed off the sheet. The row count stays the
        // same, the value is gone and the merge is removed.
        ws.getRows().insertEmpty(0);

        assertEquals(1048576, ws.getRows().size());
        assertNull(cell("A1048576").getValue());
        assertFalse(ws.getMergedRanges().getRanges().iterator().hasNext());
    }

    @Test
    public void sparseListRulesOfBlockShifts() {
        List<String> list = new ArrayList<>(Arrays.asList("a", null, null, "d", null));
        // Counting from index 1, the used part ends at "d" at index 3, so its length is 3.
        // Trailing nulls are not counted.
        assertEquals(3, Intervals.usedLength(list, 1, 4, Objects::isNull));
        List<String> to = new ArrayList<>();
        // Moved entries keep their indexes in the target, which is padded with nulls in front and
        // stores no trailing null. The source slot of "d" is emptied.
        Intervals.moveEntries(list, to, 2, 3);
        assertEquals(Arrays.asList(null, null, null, "d"), to);
        assertNull(list.get(3));
    }

    @Test
    public void rowNamesAndIndexes() {
        // Row names are one-based numbers and indexes are zero-based. A name containing a
        // non-digit fails as a number parse.
        assertEquals(4, ExcelRowCollection.rowNameToIndex("5"));
        assertEquals("5", ExcelRowCollection.rowIndexToName(4));
        fails(() -> ExcelRowCollection.rowNameToIndex("5a"), NumberFormatException.class);
    }
}
