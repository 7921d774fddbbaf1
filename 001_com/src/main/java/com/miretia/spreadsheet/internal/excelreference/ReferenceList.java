package com.miretia.spreadsheet.internal.excelreference;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.tables.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reference list: the references found in a formula or range-list text ("A1:B3 D4",
 * "Sheet1!$A$1:$B$2,Sheet1!$D$1", "SUM(A1:A3)*2"). The text between the references (string
 * literals, function names, operators) is kept as written.
 */
public final class ReferenceList implements Iterable<ExcelReference> {
    private static final Pattern REF = Pattern.compile(
            "((?:'(?:[^']|'')+'|[\\p{L}\\p{N}_.]+)!)?"
                    + "(#REF!|\\$?[A-Za-z]{1,3}\\$?\\d+(?::\\$?[A-Za-z]{1,3}\\$?\\d+)?"
                    + "|\\$?[A-Za-z]{1,3}:\\$?[A-Za-z]{1,3}|\\$?\\d+:\\$?\\d+)"
                    + "(?![\\p{L}\\p{N}_.(!\\[\\\\$])");

    // Text pieces (String) and references (ExcelReference) in order.
    private final List<Object> parts = new ArrayList<>();
    private final List<ExcelReference> references = new ArrayList<>();

    public ReferenceList() {
    }

    /**
     * Parses the text (a leading '=' is dropped). Unqualified references belong to ws; a
     * qualified one to the named sheet of file. Unknown sheets and names stay plain text.
     */
    public static ReferenceList parse(ExcelFile file, String text, ExcelWorksheet ws) {
        if (file == null && ws != null)
            file = ws.getParent();
        String s = text.startsWith("=") ? text.substring(1) : text;
        ReferenceList list = new ReferenceList();
        StringBuilder literal = new StringBuilder();
        Matcher m = REF.matcher(s);
        int n = s.length();

        for (int i = 0; i < n; ) {
            char ch = s.charAt(i);
            int j = i + 1;
            ExcelReference ref = null;

            if (ch == '"') {
                j = skipQuoted(s, i);
            } else if (ch == '{' || ch == '[') {
                j = skipBrackets(s, i);
                // "[1]Sheet1!A1" points into another workbook: its sheet and cells stay text.
                while (ch == '[' && j < n && "(),;+-*/^&=<> ".indexOf(s.charAt(j)) < 0)
                    j++;
            } else if (ch == '#') {
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '/'))
                    j++;
                if (j < n && (s.charAt(j) == '!' || s.charAt(j) == '?'))
                    j++;
            } else if (m.region(i, n).lookingAt()) {
                j = m.end();
                ref = RangeReference.parse(file, ws, m.group(1), m.group(2));
            } else if (ch == '\'') {
                j = skipQuoted(s, i);
            } else if (isWord(ch)) {
                while (j < n && isWord(s.charAt(j)))
                    j++;
                // Exponent sign of a number such as 1E+5.
                if (Character.isDigit(ch) && j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')
                        && Character.toUpperCase(s.charAt(j - 1)) == 'E') {
                    for (j++; j < n && Character.isDigit(s.charAt(j)); j++) ;
                } else if (j < n && s.charAt(j) == '[') {
                    int k = skipBrackets(s, j);
                    Table table = findTable(file, s.substring(i, j));
                    if (table != null)
                        ref = new TableReference(table, s.substring(i, k));
                    j = k;
                }
            }

            if (ref == null) {
                literal.append(s, i, j);
            } else {
                if (literal.length() > 0)
                    list.parts.add(literal.toString());
                literal.setLength(0);
                list.parts.add(ref);
                list.references.add(ref);
            }
            i = j;
        }

        if (literal.length() > 0)
            list.parts.add(literal.toString());
        return list;
    }

    private static boolean isWord(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '\\' || ch == '$';
    }

    // End of a quoted text starting at i; a doubled quote is an escaped one.
    private static int skipQuoted(String s, int i) {
        char q = s.charAt(i);
        for (int j = i + 1; j < s.length(); j++) {
            if (s.charAt(j) == q) {
                if (j + 1 < s.length() && s.charAt(j + 1) == q)
                    j++;
                else
                    return j + 1;
            }
        }
        return s.length();
    }

    // End of a bracketed part ([...] or {...}, nested brackets included) starting at i.
    private static int skipBrackets(String s, int i) {
        char open = s.charAt(i), close = open == '[' ? ']' : '}';
        int depth = 0;
        for (int j = i; j < s.length(); j++) {
            char ch = s.charAt(j);
            if (ch == '"' && open == '{')
                j = skipQuoted(s, j) - 1;
            else if (ch == '\'' && open == '[')
                j++;
            else if (ch == open)
                depth++;
            else if (ch == close && --depth == 0)
                return j + 1;
        }
        return s.length();
    }

    private static Table findTable(ExcelFile file, String name) {
        for (int i = 0; file != null && i < file.getWorksheets().size(); i++) {
            ExcelWorksheet ws = file.getWorksheet(i);
            if (ws != null)
                for (Table table : ws.getTables())
                    if (table.getName().equalsIgnoreCase(name))
                        return table;
        }
        return null;
    }

    public int size() {
        return references.size();
    }

    public ExcelReference get(int index) {
        return references.get(index);
    }

    public void add(ExcelReference reference) {
        if (!parts.isEmpty())
            parts.add(",");
        parts.add(reference);
        references.add(reference);
    }

    public void remove(int index) {
        parts.remove(references.remove(index));
    }

    /**
     * The references alone, joined by the separator (' ' for applies-to lists).
     */
    public String join(char separator) {
        StringBuilder sb = new StringBuilder();
        for (ExcelReference reference : references) {
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(reference);
        }
        return sb.toString();
    }

    /**
     * The whole text with the references' current form, without a leading '='.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts)
            sb.append(part);
        return sb.toString();
    }

    @Override
    public Iterator<ExcelReference> iterator() {
        return references.iterator();
    }
}
