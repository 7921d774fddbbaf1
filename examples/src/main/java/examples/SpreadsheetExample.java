/*
 * Writes a small .xls with HSSF: a header row, two numeric quantities and a SUM formula in the
 * fourth row. It reopens that file through ExcelFile, inserts and copies rows and a column, and
 * prints the grid. It then saves to a second temp file, loads that back and prints it again. Last,
 * it builds a minimal .xlsx by hand from XML parts and an image, loads it and prints each
 * picture's anchor and size. Every temp file is marked for deletion when the JVM exits.
 */
package examples;

import com.miretia.spreadsheet.AnchorCell;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelPicture;
import com.miretia.spreadsheet.ExcelWorksheet;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bellanor.apache.poi.hssf.usermodel.HSSFRow;
import org.bellanor.apache.poi.hssf.usermodel.HSSFSheet;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Loads a small .xls, inserts and copies rows and columns, prints the cells before and after and
 * saves the result; then loads an .xlsx with a picture and prints its anchor.
 */
public class SpreadsheetExample {
    public static void main(String[] args) throws Exception {
        File input = File.createTempFile("spreadsheet", ".xls");
        input.deleteOnExit();
        // Both resources close when the block ends, so the .xls is fully written before
        // ExcelFile.load reads it below.
        try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(input)) {
            HSSFSheet sheet = workbook.createSheet("Stock");
            String[][] rows = { { "Item", "Qty" }, { "Apples", "3" }, { "Pears", "5" } };
            for (int r = 0; r < rows.length; r++) {
                HSSFRow row = sheet.createRow(r);
                row.createCell(0).setCellValue(rows[r][0]);
                // The header keeps "Qty" as text, while data rows are parsed to doubles, so
                // SUM(B2:B3) covers the numeric cells 3 and 5.
                if (r == 0)
                    row.createCell(1).setCellValue(rows[r][1]);
                else
                    row.createCell(1).setCellValue(Double.parseDouble(rows[r][1]));
            }
            // Row index 3 is the fourth row, and only its column B cell is created, so B4 holds
            // the formula and A4 has no cell.
            sheet.createRow(3).createCell(1).setCellFormula("SUM(B2:B3)");
            workbook.write(out);
        }

        ExcelFile file = ExcelFile.load(input.getPath());
        ExcelWorksheet worksheet = file.getWorksheet(0);
        print("Loaded", worksheet);

        // The row to copy is fetched before anything moves, at its loaded index 1. This insert
        // also runs before insertEmpty(1), so index 2 refers to the rows as loaded, not as shifted
        // by the empty row.
        worksheet.getRows().insertCopy(2, worksheet.getRow(1));
        worksheet.getRows().insertEmpty(1);
        // get(1) is column B, fetched before the insert, like the row above.
        worksheet.getColumns().insertCopy(2, worksheet.getColumns().get(1));
        print("After inserting and copying", worksheet);

        File output = File.createTempFile("spreadsheet-out", ".xls");
        output.deleteOnExit();
        file.save(output.getPath());
        print("Saved and loaded again", ExcelFile.load(output.getPath()).getWorksheet(0));

        printXlsxPictures();
    }

    /**
     * Walks every row the worksheet reports but only columns 0 to 2 (A to C), so anything past
     * column C is never shown.
     */
    private static void print(String title, ExcelWorksheet worksheet) {
        System.out.println(title + ":");
        for (int r = 0; r < worksheet.getRows().size(); r++) {
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < 3; c++) {
                ExcelCell cell = worksheet.getRow(r).getCell(c);
                // A formula cell shows its formula text rather than a value, so the SUM row prints
                // the formula.
                Object shown = cell.getFormula() != null ? cell.getFormula() : cell.getValue();
                // %-18s pads each cell to 18 characters but does not cut longer text, so a long
                // entry pushes the following columns right.
                line.append(String.format("%-18s", cell.getName() + "=" + (shown == null ? "" : shown)));
            }
            System.out.println("  " + line);
        }
    }

    /** Writes a small .xlsx with one picture, loads it (worksheets and drawings only) and prints the pictures. */
    private static void printXlsxPictures() throws Exception {
        File xlsx = File.createTempFile("pictures", ".xlsx");
        xlsx.deleteOnExit();
        // rels is a template: the first %s completes the relationship Type under this namespace
        // and the second is the Target. Each part gets a single relationship with Id rId1.
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String rels = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"" + r + "/%s\" Target=\"%s\"/></Relationships>";
        // Each part name is paired with its XML. The links run from the package rels to the
        // workbook, the worksheet, the drawing and finally image1.png, each through the rels file
        // beside it. The anchor goes from column 1, row 1 to column 3, row 6, all with zero
        // offsets; DrawingML counts these from zero.
        String[][] parts = {
            { "_rels/.rels", String.format(rels, "officeDocument", "xl/workbook.xml") },
            { "xl/workbook.xml", "<workbook xmlns:r=\"" + r + "\"><sheets><sheet name=\"Logo\" r:id=\"rId1\"/></sheets></workbook>" },
            { "xl/_rels/workbook.xml.rels", String.format(rels, "worksheet", "worksheets/sheet1.xml") },
            { "xl/worksheets/_rels/sheet1.xml.rels", String.format(rels, "drawing", "../drawings/drawing1.xml") },
            { "xl/drawings/_rels/drawing1.xml.rels", String.format(rels, "image", "../media/image1.png") },
            { "xl/drawings/drawing1.xml", "<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\""
                + " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"" + r + "\"><xdr:twoCellAnchor>"
                + "<xdr:from><xdr:col>1</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>1</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:from>"
                + "<xdr:to><xdr:col>3</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>6</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:to>"
                + "<xdr:pic><xdr:nvPicPr><xdr:cNvPr id=\"2\" name=\"Picture 1\"/></xdr:nvPicPr>"
                + "<xdr:blipFill><a:blip r:embed=\"rId1\"/></xdr:blipFill></xdr:pic><xdr:clientData/></xdr:twoCellAnchor></xdr:wsDr>" } };
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xlsx))) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
            }
            // The image is written last, as raw bytes decoded from the Base64 literal, under the
            // path that the drawing's relationship targets.
            zip.putNextEntry(new ZipEntry("xl/media/image1.png"));
            zip.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        }
        ExcelFile file = ExcelFile.load(xlsx.getPath());
        // The loop ends at the first index for which getWorksheet gives null.
        for (int i = 0; file.getWorksheet(i) != null; i++) {
            ExcelWorksheet worksheet = file.getWorksheet(i);
            for (ExcelPicture picture : worksheet.getPictures()) {
                AnchorCell from = picture.getPosition().getFrom();
                AnchorCell to = picture.getPosition().getTo();
                // The width and height are printed in points with one decimal, followed by the
                // anchor mode the position reports.
                System.out.printf("%s: %s (%s) from column %d row %d to column %d row %d, %.1f x %.1f pt, %s%n",
                        worksheet.getName(), picture.getMetadata().getName(), picture.getPictureFormat(),
                        from.getColumn().getIndex(), from.getRow().getIndex(), to.getColumn().getIndex(),
                        to.getRow().getIndex(), picture.getPosition().getWidth(), picture.getPosition().getHeight(),
                        picture.getPosition().getMode());
            }
        }
    }
}
