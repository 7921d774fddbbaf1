/*
 * Holds a workbook: its worksheets, defined names, styles, document properties and date-system
 * flag. Each collection is created with this file so that it can reach the workbook. load chooses
 * a reader by file extension and fills a new instance, and save always writes the binary .xls
 * format.
 */
package com.miretia.spreadsheet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.miretia.spreadsheet.internal.openxml.OpenXmlPackage;
import com.miretia.spreadsheet.internal.zzf.HssfReader;
import com.miretia.spreadsheet.internal.zzf.XlsLoadContext;
import com.miretia.spreadsheet.internal.zzf.XlsSaveContext;

public final class ExcelFile {
    /**
     * The worksheet and defined-name collections receive this file, so names can parse references
     * against its worksheets.
     */
    private final ExcelWorksheetCollection worksheets = new ExcelWorksheetCollection(this);
    private final DefinedNameCollection definedNames = new DefinedNameCollection(this);
    private final CellStyleCollection styles = new CellStyleCollection();
    private final DocumentProperties documentProperties = new DocumentProperties();
    private boolean use1904DateSystem;

    public ExcelFile() {
    }

    public ExcelWorksheetCollection getWorksheets() {
        return worksheets;
    }

    public ExcelWorksheet addWorksheet(String name) {
        return worksheets.add(name);
    }

    /** The worksheet at the index, or null when there is none. */
    public ExcelWorksheet getWorksheet(int index) {
        // Out-of-range indexes, including -1 for workbook-level names, return null instead of
        // throwing.
        return index >= 0 && index < worksheets.size() ? worksheets.get(index) : null;
    }

    public DefinedNameCollection getDefinedNames() {
        return definedNames;
    }

    public CellStyleCollection getStyles() {
        return styles;
    }

    public DocumentProperties getDocumentProperties() {
        return documentProperties;
    }

    public boolean isUse1904DateSystem() {
        return use1904DateSystem;
    }

    public void setUse1904DateSystem(boolean value) {
        use1904DateSystem = value;
    }

    /** Loads a workbook file: .xls, or .xlsx with its worksheets and their drawings only. */
    public static ExcelFile load(String path) throws IOException {
        // The extension test ignores case under Locale.ROOT. Only .xlsx takes the Open XML path;
        // every other path is read as a binary .xls file.
        if (path.toLowerCase(Locale.ROOT).endsWith(".xlsx")) {
            ExcelFile file = new ExcelFile();
            OpenXmlPackage.load(path, file);
            return file;
        }
        // try-with-resources closes the stream whether conversion finishes or throws.
        try (InputStream in = new FileInputStream(path)) {
            HSSFWorkbook workbook = new HSSFWorkbook(in);
            ExcelFile file = new ExcelFile();
            // The load context is built from the same parsed workbook that is being converted.
            HssfReader.convert(workbook, file, new XlsLoadContext(workbook));
            return file;
        }
    }

    /** Saves the workbook as an .xls file. */
    public void save(String path) throws IOException {
        // The format is always .xls, whatever extension the path has.
        XlsSaveContext.save(this, path);
    }

    // The licence mode is zzcInternal() - zzdInternal(): 150 is the free mode.
    public int zzcInternal() {
        return 150;
    }

    public int zzdInternal() {
        return 0;
    }

    /** Message for a workbook without worksheets. */
    public static String getNoWorksheetsMessage() {
        // Only the message text is supplied here; no check for an empty workbook is made in this
        // class.
        return "Workbook must contain at least one worksheet.";
    }
}
