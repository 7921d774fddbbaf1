/*
 * Each test writes a minimal package through a zip stream and loads it. Only the first worksheet
 * links a drawing part, and every drawing shares one fixed relationship set. The tests then check
 * the pictures, positions, hyperlinks and preserved anchors that come back. Offsets and extents
 * are in EMUs, 12700 per point, so 1270000 reads as 100 pt. The last two tests check the
 * five-worksheet cap and the rejection of a wrong drawing root element.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.openxml.preservation.DrawingType;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedDrawingAnchors;
import com.miretia.spreadsheet.internal.openxml.preservation.WorksheetPreservation;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/** Loads small .xlsx files made here through ExcelFile.load and checks what their drawing part gives. */
public class DrawingPartReaderTest {

    /**
     * Stored as xl/media/image1.png and expected back byte for byte from an embedded picture's
     * source.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
    /**
     * Declares the xdr, a and r prefixes on the drawing root so the fragments built below can use
     * them.
     */
    private static final String NS = " xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\""
            + " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\""
            + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
    /**
     * Ends in a slash so a short type name can be appended; load strips that slash to get the r
     * namespace itself.
     */
    private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private static final String RELS = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">";
    /**
     * Shared by every drawing: rId1 an embedded image, rId2 an external hyperlink, rId3 an
     * external linked image file with an escaped space, rId4 a chart, and rId5 an internal
     * hyperlink whose target starts with '#'.
     */
    private static final String DRAWING_RELS = RELS
            + rel("rId1", "image", "../media/image1.png", false)
            + rel("rId2", "hyperlink", "http://example.com/", true)
            + rel("rId3", "image", "file:///C:/img/a%20b.jpg", true)
            + rel("rId4", "chart", "../charts/chart1.xml", false)
            + rel("rId5", "hyperlink", "#Sheet2!A1", false) + "</Relationships>";

    /**
     * TargetMode is written only for external targets; internal ones leave it out and so take the
     * OPC default of Internal.
     */
    private static String rel(String id, String type, String target, boolean external) {
        return "<Relationship Id=\"" + id + "\" Type=\"" + REL + type + "\" Target=\"" + target + "\""
                + (external ? " TargetMode=\"External\"" : "") + "/>";
    }

    /**
     * Builds a from or to marker: col and row are zero-based indexes and the offsets are EMUs
     * inside that cell.
     */
    private static String cell(String name, int col, long colOff, int row, long rowOff) {
        return "<xdr:" + name + "><xdr:col>" + col + "</xdr:col><xdr:colOff>" + colOff + "</xdr:colOff><xdr:row>" + row
                + "</xdr:row><xdr:rowOff>" + rowOff + "</xdr:rowOff></xdr:" + name + ">";
    }

    /**
     * Every picture gets the macro Macro1, which twoCellAnchorPicture reads back; the cNvPr,
     * blipFill and spPr contents are passed in raw.
     */
    private static String pic(String cNvPr, String blip, String spPr) {
        return "<xdr:pic macro=\"Macro1\"><xdr:nvPicPr>" + cNvPr + "</xdr:nvPicPr><xdr:blipFill>" + blip
                + "</xdr:blipFill><xdr:spPr>" + spPr + "</xdr:spPr></xdr:pic>";
    }

    /**
     * Serves both a:ext inside xfrm and the anchor-level xdr:ext, with cx and cy in EMUs.
     */
    private static String ext(String name, long cx, long cy) {
        return "<" + name + " cx=\"" + cx + "\" cy=\"" + cy + "\"/>";
    }

    /** Writes an .xlsx whose first worksheet's drawing part has this body, loads it and returns the workbook. */
    private static ExcelFile load(String root, String body, int sheets) throws Exception {
        // The temp file is removed only when the JVM exits, so each call leaves one file on disk
        // until the test run ends.
        File file = File.createTempFile("drawing", ".xlsx");
        file.deleteOnExit();
        StringBuilder names = new StringBuilder();
        StringBuilder rels = new StringBuilder(RELS);
        // Sheet i gets the name Si and relationship rIdi, so relationship numbers line up with
        // sheet numbers starting at 1.
        for (int i = 1; i <= sheets; i++) {
            names.append("<sheet name=\"S").append(i).append("\" r:id=\"rId").append(i).append("\"/>");
            rels.append(rel("rId" + i, "worksheet", "worksheets/sheet" + i + ".xml", false));
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Relationships chain from the package root to the workbook, then to each worksheet,
            // then from sheet1 alone to the drawing and on to the image.
            put(zip, "_rels/.rels", RELS + rel("rId1", "officeDocument", "xl/workbook.xml", false) + "</Relationships>");
            put(zip, "xl/workbook.xml", "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\""
                    + " xmlns:r=\"" + REL.substring(0, REL.length() - 1) + "\"><sheets>" + names + "</sheets></workbook>");
            put(zip, "xl/_rels/workbook.xml.rels", rels + "</Relationships>");
            put(zip, "xl/worksheets/_rels/sheet1.xml.rels", RELS + rel("rId1", "drawing", "../drawings/drawing1.xml", false) + "</Relationships>");
            // The root element name comes from the caller so a test can try a root other than
            // wsDr.
            put(zip, "xl/drawings/drawing1.xml", "<xdr:" + root + NS + ">" + body + "</xdr:" + root + ">");
            put(zip, "xl/drawings/_rels/drawing1.xml.rels", DRAWING_RELS);
            // Written as raw bytes instead of through put, which would encode a string as UTF-8.
            zip.putNextEntry(new ZipEntry("xl/media/image1.png"));
            zip.write(PNG);
        }
        // Loading starts only after the zip stream has closed and so finished the archive.
        return ExcelFile.load(file.getPath());
    }

    private static ExcelWorksheet load(String root, String body) throws Exception {
        return load(root, body, 1).getWorksheet(0);
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies the iterable into a list so tests can count the pictures and index them in document
     * order.
     */
    private static List<ExcelPicture> pictures(ExcelWorksheet worksheet) {
        List<ExcelPicture> result = new ArrayList<>();
        worksheet.getPictures().forEach(result::add);
        return result;
    }

    private static void assertCell(AnchorCell cell, int col, long colOff, int row, long rowOff) {
        // Column and row are compared by index, and offsets must come back exactly as written,
        // still in EMUs.
        assertEquals(col, cell.getColumn().getIndex());
        assertEquals(colOff, cell.getColumnOffset());
        assertEquals(row, cell.getRow().getIndex());
        assertEquals(rowOff, cell.getRowOffset());
    }

    @Test
    public void twoCellAnchorPicture() throws Exception {
        // Shared by both anchors: 1270000 by 635000 EMUs, which is 100 by 50 pt.
        String xfrm = "<a:xfrm>" + ext("a:ext", 1270000, 635000) + "</a:xfrm>";
        ExcelWorksheet worksheet = load("wsDr",
                "<xdr:twoCellAnchor>" + cell("from", 1, 12700, 2, 25400) + cell("to", 3, 0, 5, 0)
                + pic("<xdr:cNvPr id=\"2\" name=\"Logo\" descr=\"Our logo\"><a:hlinkClick r:id=\"rId2\" tooltip=\"Home\"/></xdr:cNvPr>",
                        "<a:blip r:embed=\"rId1\"/>", xfrm) + "<xdr:clientData/></xdr:twoCellAnchor>"
                + "<xdr:twoCellAnchor editAs=\"oneCell\">" + cell("from", 0, 0, 0, 0) + cell("to", 1, 0, 1, 0)
                + pic("<xdr:cNvPr id=\"3\" name=\"Fixed\"><a:hlinkClick r:id=\"rId5\"/></xdr:cNvPr>",
                        "<a:blip r:embed=\"rId1\"/>", xfrm) + "<xdr:clientData/></xdr:twoCellAnchor>");

        List<ExcelPicture> pictures = pictures(worksheet);
        assertEquals(2, pictures.size());

        ExcelPicture picture = pictures.get(0);
        assertEquals(ExcelPictureFormat.PNG, picture.getPictureFormat());
        assertArrayEquals(PNG, picture.getSource().readData());
        assertEquals("Logo", picture.getMetadata().getName());
        assertEquals("Our logo", picture.getMetadata().getDescription());
        assertEquals("Macro1", picture.getMacro());
        // rId2 resolves to the external target, and the tooltip comes from the hlinkClick
        // attribute.
        assertTrue(picture.getHyperlink().isExternal());
        assertEquals("http://example.com/", picture.getHyperlink().getLocation());
        assertEquals("Home", picture.getHyperlink().getToolTip());
        ExcelDrawingPosition position = picture.getPosition();
        // A twoCellAnchor without editAs maps to MOVE_AND_SIZE.
        assertEquals(PositioningMode.MOVE_AND_SIZE, position.getMode());
        assertCell(position.getFrom(), 1, 12700, 2, 25400);
        assertCell(position.getTo(), 3, 0, 5, 0);
        // Worked example: the picture starts 12700 EMUs (1 pt) into column 1 and ends at the left
        // edge of column 3. Its width is therefore the widths of columns 1 and 2 less that 1 pt.
        double width = worksheet.getColumns().get(1).getWidth(LengthUnit.POINT)
                + worksheet.getColumns().get(2).getWidth(LengthUnit.POINT) - 1;
        assertEquals(width, position.getWidth(), 1e-6);

        // Fixed size: the xfrm extent (100 x 50 pt) wins over the cells; an internal link loses its '#'.
        ExcelPicture fixed = pictures.get(1);
        // editAs="oneCell" maps to MOVE.
        assertEquals(PositioningMode.MOVE, fixed.getPosition().getMode());
        assertEquals(100, fixed.getPosition().getWidth(), 1e-3);
        assertEquals(50, fixed.getPosition().getHeight(), 1e-3);
        assertFalse(fixed.getHyperlink().isExternal());
        assertEquals("Sheet2!A1", fixed.getHyperlink().getLocation());
    }

    @Test
    public void oneCellAndAbsoluteAnchors() throws Exception {
        String blip = "<a:blip r:embed=\"rId1\"/>";
        // A oneCellAnchor has only a from marker plus an xdr:ext, and an absoluteAnchor has a pos
        // plus an xdr:ext; neither picture carries an xfrm.
        ExcelWorksheet worksheet = load("wsDr",
                "<xdr:oneCellAnchor>" + cell("from", 2, 6350, 3, 0) + ext("xdr:ext", 1270000, 508000)
                + pic("<xdr:cNvPr id=\"2\" name=\"One\"/>", blip, "") + "<xdr:clientData/></xdr:oneCellAnchor>"
                + "<xdr:absoluteAnchor><xdr:pos x=\"12700\" y=\"25400\"/>" + ext("xdr:ext", 635000, 254000)
                + pic("<xdr:cNvPr id=\"3\" name=\"Abs\"/>", blip, "") + "<xdr:clientData/></xdr:absoluteAnchor>");

        List<ExcelPicture> pictures = pictures(worksheet);
        assertEquals(2, pictures.size());
        ExcelDrawingPosition one = pictures.get(0).getPosition();
        // With no to marker, the size comes from xdr:ext: 1270000 by 508000 EMUs gives 100 by 40
        // pt, and the mode is MOVE.
        assertEquals(PositioningMode.MOVE, one.getMode());
        assertCell(one.getFrom(), 2, 6350, 3, 0);
        assertEquals(100, one.getWidth(), 1e-3);
        assertEquals(40, one.getHeight(), 1e-3);

        ExcelDrawingPosition absolute = pictures.get(1).getPosition();
        // The absolute pos of 12700 by 25400 EMUs is kept as offsets from column 0 and row 0. The
        // extent of 635000 by 254000 gives 50 by 20 pt.
        assertEquals(PositioningMode.FREE_FLOATING, absolute.getMode());
        assertCell(absolute.getFrom(), 0, 12700, 0, 25400);
        assertEquals(50, absolute.getWidth(), 1e-3);
        assertEquals(20, absolute.getHeight(), 1e-3);
    }

    @Test
    public void linkedPictureWithTransparentColour() throws Exception {
        // Maps white to white with alpha 0, which marks white as the transparent colour.
        String colour = "<a:clrChange><a:clrFrom><a:srgbClr val=\"FFFFFF\"/></a:clrFrom>"
                + "<a:clrTo><a:srgbClr val=\"FFFFFF\"><a:alpha val=\"0\"/></a:srgbClr></a:clrTo></a:clrChange>";
        ExcelWorksheet worksheet = load("wsDr",
                "<xdr:twoCellAnchor>" + cell("from", 0, 0, 0, 0) + cell("to", 2, 0, 2, 0)
                + pic("<xdr:cNvPr id=\"2\" name=\"Linked\"/>", "<a:blip r:link=\"rId3\">" + colour + "</a:blip>", "")
                + "<xdr:clientData/></xdr:twoCellAnchor>");

        ExcelPicture picture = pictures(worksheet).get(0);
        // The linked target loses its file scheme prefix, and the escaped space is decoded.
        assertEquals("C:/img/a b.jpg", picture.getSource().getLinkedFile());
        // No bytes are embedded for this picture, so the format is expected to match the .jpg
        // name.
        assertEquals(ExcelPictureFormat.JPEG, picture.getPictureFormat());
        // The reported colour is the clrFrom value with full alpha, not the alpha-0 clrTo value.
        assertEquals(0xFFFFFFFF, picture.getTransparentColor().get().toArgb());
    }

    @Test
    public void anchorsWithoutDrawingArePreserved() throws Exception {
        // The same one-cell span serves all four anchors, since only their content matters here.
        String from = cell("from", 0, 0, 0, 0) + cell("to", 1, 0, 1, 0);
        String blip = "<a:blip r:embed=\"rId1\"/>";
        // Four anchors: a chart frame, a group of two pictures, a plain shape, and a picture whose
        // blip has no relationship id. None of them yields an ExcelPicture.
        ExcelWorksheet worksheet = load("wsDr",
                "<xdr:twoCellAnchor>" + from + "<xdr:graphicFrame><xdr:nvGraphicFramePr><xdr:cNvPr id=\"7\" name=\"Chart\"/>"
                + "</xdr:nvGraphicFramePr><a:graphic><a:graphicData><c:chart xmlns:c=\"urn:c\" r:id=\"rId4\"/>"
                + "</a:graphicData></a:graphic></xdr:graphicFrame><xdr:clientData/></xdr:twoCellAnchor>"
                + "<xdr:twoCellAnchor>" + from + "<xdr:grpSp>" + pic("<xdr:cNvPr id=\"8\" name=\"A\"/>", blip, "")
                + pic("<xdr:cNvPr id=\"9\" name=\"B\"/>", blip, "") + "</xdr:grpSp><xdr:clientData/></xdr:twoCellAnchor>"
                + "<xdr:twoCellAnchor>" + from + "<xdr:sp><xdr:nvSpPr><xdr:cNvPr id=\"10\" name=\"Shape\"/></xdr:nvSpPr></xdr:sp>"
                + "<xdr:clientData/></xdr:twoCellAnchor>"
                + "<xdr:twoCellAnchor>" + from + pic("<xdr:cNvPr id=\"11\" name=\"NoRel\"/>", "<a:blip/>", "")
                + "<xdr:clientData/></xdr:twoCellAnchor>");

        assertEquals(0, worksheet.getPictures().size());
        // preservedData is cast to WorksheetPreservation to reach the kept anchor XML, grouped by
        // DrawingType.
        PreservedDrawingAnchors preserved = ((WorksheetPreservation) worksheet.preservedData).getDrawingAnchors();
        List<String> charts = preserved.getAnchors(DrawingType.CHART);
        assertEquals(1, charts.size());
        // The kept chart anchor is stored as XML text that still carries r:id rId4.
        assertTrue(charts.get(0).contains("r:id=\"rId4\""));
        List<String> others = preserved.getAnchors(DrawingType.UNDEFINED);
        assertEquals(3, others.size());
        // The group, the shape and NoRel fall under UNDEFINED in document order. Finding B in the
        // first entry shows the group's second picture is kept along with the first.
        assertTrue(others.get(0).contains("name=\"B\"") && others.get(2).contains("name=\"NoRel\""));
        // The ids of the anchors that added nothing stay reserved (the last one is 11).
        assertEquals(11, worksheet.getMaxDrawingId());
    }

    @Test
    public void freeModeLoadsFiveWorksheets() throws Exception {
        // Six sheets are declared and the drawing is empty; the sixth worksheet comes back as null
        // rather than throwing.
        ExcelFile file = load("wsDr", "", 6);
        assertEquals("S5", file.getWorksheet(4).getName());
        assertNull(file.getWorksheet(5));
    }

    @Test(expected = SpreadsheetException.class)
    public void rootOtherThanWsDrFails() throws Exception {
        // Only the root element name differs from a working drawing, and that alone must make the
        // load throw SpreadsheetException.
        load("drawing", "");
    }
}
