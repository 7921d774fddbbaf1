package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.core.Holder;
import com.miretia.internal.core.zzb.BinaryData;
import com.miretia.internal.openxml.io.packaging.Relationship;
import com.miretia.internal.openxml.xml.XmlElement;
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
public final class OpenXmlPackage {

    private final ZipFile zip;
    private final boolean xlsx;

    private OpenXmlPackage(ZipFile zip, boolean xlsx) {
        this.zip = zip;
        this.xlsx = xlsx;
    }

    /**
     * Adds the worksheets the workbook names and reads each one's drawing part. Cells and styles
     * are not read.
     */
    public static void load(String path, ExcelFile file) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            OpenXmlPackage pkg = new OpenXmlPackage(zip, path.toLowerCase(Locale.ROOT).endsWith(".xlsx"));
            Relationship main = PartRelationships.read(pkg, "/").findByType("/officeDocument");
            if (main == null) {
                throw new IOException("'" + path + "' has no workbook part.");
            }
            String workbook = main.getTargetPartName("/");
            PartRelationships sheets = PartRelationships.read(pkg, workbook);
            XmlElement.parse(pkg.readPart(workbook), com.miretia.internal.core.Lambdas.unchecked(root -> {
                int index = 0;
                for (Iterator<XmlElement> it = root.getChildElements().iterator(); it.hasNext(); ) {
                    XmlElement list = it.next();
                    if (!list.getLocalName().equals("sheets")) {
                        continue;
                    }
                    for (Iterator<XmlElement> it2 = list.getChildElements().iterator(); it2.hasNext(); ) {
                        XmlElement sheet = it2.next();
                        Relationship r = sheets.get(sheet.getAttribute("id"));
                        if (r == null || !r.getType().endsWith("/worksheet")) {
                            continue;
                        }
                        // The free mode loads the first 5 worksheets, as the .xls reader does.
                        int mode = file.zzcInternal() - file.zzdInternal();
                        if (!(mode == 150 && index < 5 || mode <= 69)) {
                            return;
                        }
                        index++;
                        ExcelWorksheet worksheet = file.addWorksheet(sheet.getAttribute("name"));
                        String sheetPart = r.getTargetPartName(workbook);
                        Relationship drawing = PartRelationships.read(pkg, sheetPart).findByType("/drawing");
                        if (drawing != null) {
                            DrawingPartReader.read(drawing.getTargetPartName(sheetPart), pkg, worksheet);
                        }
                    }
                }
            }));
        }
    }

    /** Whether the package is an .xlsx file. */
    public boolean isXlsx() {
        return xlsx;
    }

    /** The embedded image a relationship of the source part points at, or null; its format goes into format. */
    public BinaryData readImage(String sourcePartName, Relationship relationship, Holder<ExcelPictureFormat> format) throws IOException {
        String name = relationship.getTargetPartName(sourcePartName);
        byte[] data = name == null ? null : readPart(name);
        if (data == null) {
            return null;
        }
        format.setValue(getPictureFormat(name));
        return new BinaryData(data);
    }

    /** The picture format of a file name's extension, or null. */
    public static ExcelPictureFormat getPictureFormat(String fileName) {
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
    byte[] readPart(String partName) throws IOException {
        ZipEntry entry = zip.getEntry(partName.substring(1));
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return in.readAllBytes();
        }
    }
}
