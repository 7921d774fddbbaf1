package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.core.zzad;
import com.miretia.internal.core.zzb.zzj;
import com.miretia.internal.core.zzu;
import com.miretia.internal.openxml.io.packaging.zzd;
import com.miretia.internal.openxml.xml.zza;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelPictureFormat;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.internal.openxml.drawing.DrawingPartReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An .xlsx package (a zip) as the worksheet parts read it: its parts and embedded images.
 */
public final class zzah {

    private final ZipFile zip;
    private final boolean xlsx;

    private zzah(ZipFile zip, boolean xlsx) {
        this.zip = zip;
        this.xlsx = xlsx;
    }

    /**
     * Adds the worksheets the workbook names and reads each one's drawing part. Cells and styles
     * are not read.
     */
    public static void zzaInternal(String path, ExcelFile file) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            zzah pkg = new zzah(zip, path.toLowerCase(Locale.ROOT).endsWith(".xlsx"));
            zzd main = PartRelationships.zzaInternal(pkg, "/").zzbInternal("/officeDocument");
            if (main == null) {
                throw new IOException("'" + path + "' has no workbook part.");
            }
            String workbook = main.zzaInternal("/");
            PartRelationships sheets = PartRelationships.zzaInternal(pkg, workbook);
            zza.zzaInternal(pkg.zzbInternal(workbook), com.miretia.internal.core.zzs.zzaInternal((zzu<zza, ?>) root -> {
                int index = 0;
                for (Iterator<zza> it = root.zzcInternal().zzaInternal(); it.hasNext(); ) {
                    zza list = it.next();
                    if (!list.zzaInternal().equals("sheets")) {
                        continue;
                    }
                    for (Iterator<zza> it2 = list.zzcInternal().zzaInternal(); it2.hasNext(); ) {
                        zza sheet = it2.next();
                        zzd r = sheets.zzcInternal(sheet.zzaInternal("id"));
                        if (r == null || !r.zzbInternal().endsWith("/worksheet")) {
                            continue;
                        }
                        // The free mode loads the first 5 worksheets, as the .xls reader does.
                        int mode = file.zzcInternal() - file.zzdInternal();
                        if (!(mode == 150 && index < 5 || mode <= 69)) {
                            return;
                        }
                        index++;
                        ExcelWorksheet worksheet = file.addWorksheet(sheet.zzaInternal("name"));
                        String sheetPart = r.zzaInternal(workbook);
                        zzd drawing = PartRelationships.zzaInternal(pkg, sheetPart).zzbInternal("/drawing");
                        if (drawing != null) {
                            DrawingPartReader.read(drawing.zzaInternal(sheetPart), pkg, worksheet);
                        }
                    }
                }
            }));
        }
    }

    /** Whether the package is an .xlsx file. */
    public boolean zzeInternal() {
        return xlsx;
    }

    /** The embedded image a relationship of the source part points at, or null; its format goes into format. */
    public zzj zzaInternal(String sourcePartName, zzd relationship, zzad<ExcelPictureFormat> format) throws IOException {
        String name = relationship.zzaInternal(sourcePartName);
        byte[] data = name == null ? null : zzbInternal(name);
        if (data == null) {
            return null;
        }
        format.zzaInternal(zzcInternal(name));
        return new zzj(data);
    }

    /** The picture format of a file name's extension, or null. */
    public static ExcelPictureFormat zzcInternal(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "png": return ExcelPictureFormat.PNG;
            case "jpg": case "jpeg": case "jpe": return ExcelPictureFormat.JPEG;
            case "gif": return ExcelPictureFormat.GIF;
            case "bmp": return ExcelPictureFormat.BMP;
            case "tif": case "tiff": return ExcelPictureFormat.TIFF;
            case "emf": return ExcelPictureFormat.EMF;
            case "wmf": return ExcelPictureFormat.WMF;
            default: return null;
        }
    }

    /** The bytes of a part ("/xl/workbook.xml"), or null when there is none. */
    byte[] zzbInternal(String partName) throws IOException {
        ZipEntry entry = zip.getEntry(partName.substring(1));
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return in.readAllBytes();
        }
    }
}
