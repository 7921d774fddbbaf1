package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.ExcelFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bellanor.apache.poi.hssf.record.DateWindow1904Record;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Context of one XLS save: the target workbook, its palette and its style cache.
 */
public final class XlsSaveContext {
    /**
     * Written instead of a value past the free limit.
     */
    public static String zzaInternal = "This value is not saved: the free version writes the first 5 sheets and 150 rows.";

    private final HSSFWorkbook workbook;
    private final ColorPalette palette;
    private final HssfStyleCache styleCache;
    private int noticeCountdown;

    public XlsSaveContext(HSSFWorkbook workbook) {
        this.workbook = workbook;
        this.palette = new ColorPalette(workbook);
        this.styleCache = new HssfStyleCache(this);
    }

    /**
     * Writes the file to path as XLS. The workbook is built first, so a refused model leaves no file.
     */
    public static void save(ExcelFile file, String path) throws IOException {
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            if (file.isUse1904DateSystem())
                ((DateWindow1904Record) workbook.getInternalWorkbook()
                        .findFirstRecordBySid(DateWindow1904Record.sid)).setWindowing((short) 1);
            HssfWriter.convert(file, workbook, new XlsSaveContext(workbook));
            try (OutputStream out = new FileOutputStream(path)) {
                workbook.write(out);
            }
        }
    }

    public ColorPalette getPalette() {
        return palette;
    }

    /**
     * No setting lifts the free limits.
     */
    public boolean zzbInternal() {
        return false;
    }

    public HSSFWorkbook getWorkbook() {
        return workbook;
    }

    public HssfStyleCache getStyleCache() {
        return styleCache;
    }

    /**
     * Counts down the values written past the free limit; at 0 or below the notice is due.
     */
    public int zzeInternal() {
        return noticeCountdown--;
    }

    public void zzaInternal(int countdown) {
        this.noticeCountdown = countdown;
    }
}
