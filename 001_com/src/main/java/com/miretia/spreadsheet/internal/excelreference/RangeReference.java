package com.miretia.spreadsheet.internal.excelreference;

import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.ExcelColumnCollection;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Range reference: a cell ("$A$1"), an area ("A1:B2"), whole columns ("A:C") or whole rows
 * ("1:3"), optionally qualified by a sheet ("'My Sheet'!A1"). Index 0 of each pair is the row
 * axis, index 1 the column axis.
 */
public final class RangeReference extends ExcelReference {
    private static final int[] MAX = {1048575, 16383};
    private static final Pattern PART = Pattern.compile("(\\$?)([A-Za-z]*)(\\$?)(\\d*)");

    private final ExcelWorksheet sheet;
    // Sheet qualifier as written ("Sheet1!"), null for a reference to the formula's own sheet.
    private final String prefix;
    private final int[] first = new int[2], last = new int[2];
    private final boolean[] absFirst = new boolean[2], absLast = new boolean[2];
    // whole[0]: no rows written (A:C); whole[1]: no columns written (1:3).
    private final boolean[] whole = new boolean[2];
    private boolean area;
    private boolean deleted;

    private RangeReference(ExcelWorksheet sheet, String prefix) {
        this.sheet = sheet;
        this.prefix = prefix;
    }

    /**
     * Parses a reference body; null when the sheet is unknown or the body is out of the sheet's
     * limits, so the text stays as written.
     */
    static RangeReference parse(ExcelFile file, ExcelWorksheet ws, String prefix, String body) {
        ExcelWorksheet sheet = prefix == null ? ws : findSheet(file, prefix.substring(0, prefix.length() - 1));
        if (sheet == null || prefix == null && body.startsWith("#"))
            return null;

        RangeReference ref = new RangeReference(sheet, prefix);
        ref.deleted = body.equals("#REF!");
        if (!ref.deleted) {
            String[] parts = body.split(":");
            ref.area = parts.length == 2;
            try {
                ref.read(parts[0], ref.first, ref.absFirst, 0);
                ref.read(parts[parts.length - 1], ref.last, ref.absLast, 1);
            } catch (RuntimeException e) {
                return null;
            }
            ref.normalize();
        }
        return ref;
    }

    private void read(String text, int[] v, boolean[] abs, int end) {
        Matcher m = PART.matcher(text);
        m.matches();
        boolean hasColumn = !m.group(2).isEmpty(), hasRow = !m.group(4).isEmpty();
        whole[0] = !hasRow;
        whole[1] = !hasColumn;
        v[0] = hasRow ? Integer.parseInt(m.group(4)) - 1 : end * MAX[0];
        v[1] = hasColumn ? ExcelColumnCollection.columnNameToIndex(m.group(2)) : end * MAX[1];
        if (v[0] < 0 || v[0] > MAX[0])
            throw new IndexOutOfBoundsException(text);
        abs[0] = hasRow && !(hasColumn ? m.group(3) : m.group(1)).isEmpty();
        abs[1] = hasColumn && !m.group(1).isEmpty();
    }

    private static ExcelWorksheet findSheet(ExcelFile file, String name) {
        if (name.startsWith("'"))
            name = name.substring(1, name.length() - 1).replace("''", "'");
        for (int i = 0; file != null && i < file.getWorksheets().size(); i++) {
            ExcelWorksheet ws = file.getWorksheet(i);
            if (ws != null && ws.getName().equalsIgnoreCase(name))
                return ws;
        }
        return null;
    }

    // Keeps first <= last on both axes (a relative shift of a mixed reference can reverse them).
    private void normalize() {
        for (int a = 0; a < 2; a++) {
            if (first[a] > last[a]) {
                int v = first[a];
                first[a] = last[a];
                last[a] = v;
                boolean b = absFirst[a];
                absFirst[a] = absLast[a];
                absLast[a] = b;
            }
        }
    }

    /**
     * Insert (count > 0) or delete (count < 0) of |count| lines at index on axis a, within the
     * band crossIndex..crossIndex+crossCount-1 of the other axis. Only references lying inside the
     * band move; a reference wholly inside deleted lines becomes #REF!, a partly deleted one
     * shrinks, and one spanning the insertion point grows.
     */
    private boolean offset(int a, int index, int count, int crossIndex, int crossCount) {
        int o = 1 - a;
        if (deleted || count == 0 || whole[a] || first[o] < crossIndex || last[o] > crossIndex + crossCount - 1)
            return false;

        int f = first[a], l = last[a];
        if (count > 0) {
            if (f >= index)
                f += count;
            if (l >= index)
                l = Math.min(l + count, MAX[a]);
            if (f > MAX[a])
                return deleted = true;
        } else {
            int end = index - count;
            if (f >= index && l < end)
                return deleted = true;
            f = f < index ? f : f < end ? index : f + count;
            l = l < index ? l : l < end ? index - 1 : l + count;
        }

        boolean changed = f != first[a] || l != last[a];
        first[a] = f;
        last[a] = l;
        return changed;
    }

    // Moves the relative parts (all parts when relativeOnly is false) on axis a, as when a formula
    // is copied; a reference moved off the sheet becomes #REF!.
    private boolean move(int a, int delta, boolean relativeOnly) {
        if (deleted || delta == 0 || whole[a])
            return false;

        boolean changed = false;
        if (!relativeOnly || !absFirst[a]) {
            first[a] += delta;
            changed = true;
        }
        if (!relativeOnly || !absLast[a]) {
            last[a] += delta;
            changed = true;
        }
        if (Math.min(first[a], last[a]) < 0 || Math.max(first[a], last[a]) > MAX[a])
            deleted = true;
        else
            normalize();
        return changed;
    }

    public boolean moveByRows(int delta, boolean relativeOnly) {
        return move(0, delta, relativeOnly);
    }

    public boolean moveByColumns(int delta, boolean relativeOnly) {
        return move(1, delta, relativeOnly);
    }

    public boolean offsetRows(int rowIndex, int rowCount, int columnIndex, int columnCount) {
        return offset(0, rowIndex, rowCount, columnIndex, columnCount);
    }

    public boolean offsetColumns(int columnIndex, int columnCount, int rowIndex, int rowCount) {
        return offset(1, columnIndex, columnCount, rowIndex, rowCount);
    }

    public ExcelWorksheet getWorksheet() {
        return sheet;
    }

    /**
     * A reference with the same sheet qualifier and absolute flags pointing at the range.
     */
    public RangeReference withRange(CellRange range) {
        ExcelWorksheet ws = range.getWorksheet();
        String name = ws.getName();
        RangeReference ref = new RangeReference(ws, ws == sheet || prefix == null ? prefix
                : (name.matches("[\\p{L}_][\\p{L}\\p{N}_.]*") ? name : "'" + name.replace("'", "''") + "'") + "!");
        System.arraycopy(absFirst, 0, ref.absFirst, 0, 2);
        System.arraycopy(absLast, 0, ref.absLast, 0, 2);
        ref.first[0] = range.getFirstRowIndex();
        ref.first[1] = range.getFirstColumnIndex();
        ref.last[0] = range.getLastRowIndex();
        ref.last[1] = range.getLastColumnIndex();
        ref.area = area || range.getHeight() > 1 || range.getWidth() > 1;
        return ref;
    }

    @Override
    public ExcelReferenceType getType() {
        return ExcelReferenceType.ABSTRACT_RANGE;
    }

    /**
     * The referenced cell or range, or the worksheet once the target was deleted (#REF!).
     */
    @Override
    public Object getTarget() {
        if (deleted)
            return sheet;
        if (!area)
            return sheet.getCells().getSubrangeAbsolute(first[0], first[1], first[0], first[1]).get(0);
        return new CellRange(sheet, first[0], first[1], last[0], last[1]);
    }

    @Override
    public String toString() {
        String text = prefix == null ? "" : prefix;
        if (deleted)
            return text + "#REF!";
        text += part(first, absFirst);
        return area ? text + ":" + part(last, absLast) : text;
    }

    private String part(int[] v, boolean[] abs) {
        return (whole[1] ? "" : (abs[1] ? "$" : "") + ExcelColumnCollection.columnIndexToName(v[1]))
                + (whole[0] ? "" : (abs[0] ? "$" : "") + (v[0] + 1));
    }
}
