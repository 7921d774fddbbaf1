/*
 * Reads a worksheet's drawing part and turns each anchor under the root wsDr element into a
 * picture or chart on the worksheet, or keeps the anchor's XML when it cannot. read builds a
 * reader and calls the inherited load, and readRoot starts the walk in parseDrawing. Each root
 * child is re-parsed from its outer XML and dispatched through parseAnchor, parseObject and the
 * nested element parsers. All of these write into one shared DrawingState, which is reset before
 * each anchor and then either places the drawing or reports failure, so the raw XML goes into
 * PreservedDrawingAnchors. afterRead hands that store to the worksheet's preserved data.
 */
package com.miretia.spreadsheet.internal.openxml.drawing;

import com.miretia.internal.core.Holder;
import com.miretia.internal.core.Strings;
import com.miretia.internal.openxml.xml.XmlElement;
import com.miretia.spreadsheet.AnchorCell;
import com.miretia.spreadsheet.ExcelDrawingMetadata;
import com.miretia.spreadsheet.ExcelDrawingPosition;
import com.miretia.spreadsheet.ExcelPicture;
import com.miretia.spreadsheet.ExcelPictureFormat;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.PositioningMode;
import com.miretia.spreadsheet.SpreadsheetColor;
import com.miretia.spreadsheet.SpreadsheetException;
import com.miretia.spreadsheet.internal.openxml.preservation.DrawingType;
import com.miretia.spreadsheet.internal.openxml.OpenXmlPackage;
import com.miretia.spreadsheet.internal.HyperlinkData;

import java.io.IOException;
import java.util.Iterator;
import java.util.Optional;

public final class DrawingPartReader extends com.miretia.spreadsheet.internal.openxml.XmlPartReader {

    /**
     * Static entry point; the worksheet part is passed to the base reader as the package, and
     * drawings are added to the given worksheet.
     */
    public static void read(String filePath, OpenXmlPackage worksheetPart, ExcelWorksheet worksheet) throws IOException {
        new DrawingPartReader(filePath, worksheetPart, worksheet).load();
    }

    /**
     * Target worksheet: anchor cells are resolved against it, and finished drawings and reserved
     * IDs go to it.
     */
    private ExcelWorksheet worksheet;
    /**
     * Collects the XML of every anchor that did not become a drawing; it is returned by
     * getPreservationStore and attached to the worksheet in afterRead.
     */
    private com.miretia.spreadsheet.internal.openxml.preservation.PreservedDrawingAnchors preservation;
    /**
     * Per-anchor accumulator shared by all parse methods below; parseDrawing resets it before each
     * root child.
     */
    private final DrawingState state = new DrawingState();

    private DrawingPartReader(String filePath, OpenXmlPackage worksheetPart, ExcelWorksheet worksheet) {
        super(filePath, worksheetPart);
        this.worksheet = worksheet;
        this.preservation = new com.miretia.spreadsheet.internal.openxml.preservation.PreservedDrawingAnchors(worksheet);
    }

    @Override
    protected boolean readsRelationships() {
        // Relationships must be loaded because blips, charts and hyperlinks are all resolved
        // through getRelationships by their id attributes.
        return true;
    }

    @Override
    protected com.miretia.spreadsheet.internal.openxml.preservation.PreservationStore getPreservationStore() {
        return preservation;
    }

    /**
     * Runs once reading is complete and attaches the preservation store, so anchors that were not
     * converted stay with the worksheet.
     */
    @Override
    protected void afterRead() {
        com.miretia.spreadsheet.internal.openxml.preservation.WorksheetPreservation wp =
                (com.miretia.spreadsheet.internal.openxml.preservation.WorksheetPreservation)worksheet.preservedData;
        // The cast needs worksheet.preservedData to be a WorksheetPreservation. Otherwise it throws
        // ClassCastException.
        wp.setDrawingAnchors(preservation);
    }

    @Override
    protected void readRoot(XmlElement doc) throws IOException {
        parseDrawing(doc);
    }

    // <editor-fold desc="What elements to parse">

    private void parseDrawing(XmlElement doc) throws IOException {
        // <xdr:wsDr>

        if (!Strings.areEqual(doc.getLocalName(), DrawingElements.WORKSHEET_DRAWING)) {
            // Only the local name is checked, so any namespace prefix on the root is accepted.
            throw new SpreadsheetException("Drawing part must start with 'wsDr' element.");
        }

        for (Iterator<XmlElement> it = doc.getChildElements().iterator(); it.hasNext();) {

            XmlElement elem = it.next();
            // Clears the drawing, position, metadata, hyperlink, macro, effect list and type left
            // over from the previous anchor.
            state.reset();

            // The outer XML serves twice: it is parsed again below and, if the anchor fails,
            // stored verbatim for preservation.
            String xml = elem.getOuterXml();

            // Lambdas.unchecked lets the IOException-throwing parseAnchor be passed as the parse
            // callback.
            XmlElement.parse(xml, com.miretia.internal.core.Lambdas.unchecked(this::parseAnchor));

            // addToWorksheet returns false when the anchor produced no single drawing or no
            // position; the type saved with the XML is CHART if parseChart set it and UNDEFINED
            // otherwise.
            if (!state.addToWorksheet(worksheet, getPackage().isXlsx())) {
                preservation.add(state.getDrawingType(), toPreservedXml(xml));
            }
        }
    }

    private void parseAnchor(XmlElement elem) throws IOException {
        // Any other element matches no case and leaves the state empty, so it is preserved
        // unchanged.
        switch (elem.getLocalName()) {
            case DrawingElements.TWO_CELL_ANCHOR:
                parseTwoCellAnchor(elem); break;
            case DrawingElements.ONE_CELL_ANCHOR:
                parseOneCellAnchor(elem); break;
            case DrawingElements.ABSOLUTE_ANCHOR:
                parseAbsoluteAnchor(elem); break;
        }
    }

    private void parseTwoCellAnchor(XmlElement elem) throws IOException {
        // <xdr:twoCellAnchor>

        AnchorCell anchorCell1 = null;
        AnchorCell anchorCell2 = null;

        // The editAs attribute is turned into the positioning mode applied to the position after
        // the children are read.
        PositioningMode mode = AnchorReader.toPositioningMode(
                elem.getAttribute("editAs"));

        // Every mode other than MOVE_AND_SIZE counts as fixed size, which makes
        // parseShapeProperties read the transform extent.
        state.setFixedSize(mode != PositioningMode.MOVE_AND_SIZE);
        // Width and height are cleared here because DrawingState.reset does not touch them;
        // otherwise a previous anchor's extent could be applied.
        state.setWidth(Optional.empty());
        state.setHeight(Optional.empty());

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext();) {

            XmlElement inner = it.next();

            // Children are handled in document order; from and to stay null if absent and are
            // passed as null to twoCellAnchor.
            switch (inner.getLocalName()) {
                case DrawingElements.FROM:
                    anchorCell1 = AnchorReader.readAnchorCell(inner, worksheet);
                    break;
                case DrawingElements.TO:
                    anchorCell2 = AnchorReader.readAnchorCell(inner, worksheet);
                    break;
                case DrawingElements.CLIENT_DATA:
                    break;
                default:
                    parseObject(inner);
                    break;
            }
        }

        // Built after the loop so that object children have already stored any transform extent in
        // the state.
        ExcelDrawingPosition position =
                ExcelDrawingPosition.twoCellAnchor(worksheet, anchorCell1, anchorCell2);

        position.setMode(mode);
        state.setPosition(position);

        // Try to get more precise extent.

        if (state.isFixedSize()) {

            // A missing or zero extent keeps the size derived from the two anchor cells; for
            // example, a transform width of 0 leaves the cell-based width in place.
            if (state.getWidth().isPresent() && state.getWidth().get() > 0) {
                state.getPosition().setWidth(state.getWidth().get());
            }

            if (state.getHeight().isPresent() && state.getHeight().get() > 0) {
                state.getPosition().setHeight(state.getHeight().get());
            }
        }
    }

    private void parseOneCellAnchor(XmlElement elem) throws IOException {
        // <xdr:oneCellAnchor>

        AnchorCell anchorCell = null;
        // Stays at 0 by 0 if the anchor has no ext child.
        com.miretia.internal.core.Size size = new com.miretia.internal.core.Size(0.0, 0.0);

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext();) {

            XmlElement inner = it.next();

            switch (inner.getLocalName()) {
                case DrawingElements.FROM:
                    anchorCell = AnchorReader.readAnchorCell(inner, worksheet);
                    break;
                case DrawingElements.EXT:
                    size = AnchorReader.readSize(inner);
                    break;
                case DrawingElements.CLIENT_DATA:
                    break;
                default:
                    parseObject(inner);
                    break;
            }
        }

        // A missing from element leaves anchorCell null, and that null is passed on as it is.
        ExcelDrawingPosition position = ExcelDrawingPosition.oneCellAnchor(
                worksheet, anchorCell, size.getWidth(), size.getHeight());

        state.setPosition(position);
    }

    private void parseAbsoluteAnchor(XmlElement elem) throws IOException {
        // <xdr:absoluteAnchor>

        com.miretia.internal.core.Size size = new com.miretia.internal.core.Size(0.0, 0.0);
        com.miretia.internal.core.Point point = new com.miretia.internal.core.Point(0.0, 0.0);

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext();) {

            XmlElement inner = it.next();

            switch (inner.getLocalName()) {
                case DrawingElements.POSITION:
                    point = AnchorReader.readPoint(inner);
                    break;
                case DrawingElements.EXT:
                    size = AnchorReader.readSize(inner);
                    break;
                case DrawingElements.CLIENT_DATA:
                    break;
                default:
                    parseObject(inner);
                    break;
            }
        }

        // Y is passed before X here, and the size defaults to 0 by 0 when pos or ext is absent.
        ExcelDrawingPosition position = ExcelDrawingPosition.absoluteAnchor(
                worksheet, point.getY(), point.getX(),
                size.getWidth(), size.getHeight());

        state.setPosition(position);
    }

    private void parseObject(XmlElement elem) throws IOException {
        // Elements other than these four produce no drawing, so an anchor holding only such
        // content is preserved.
        switch (elem.getLocalName()) {
            case DrawingElements.PICTURE:
                parsePicture(elem); break;
            case DrawingElements.CHART:
                parseChart(elem); break;
            case DrawingElements.GRAPHIC_FRAME:
                // Charts sit inside graphicFrame/graphic/graphicData, and parseGraphicData calls
                // back into parseObject so that the chart case is reached.
                parseGraphicFrame(elem); break;
            case DrawingElements.GROUP_SHAPE:
                // Every child is dispatched, so a group with two pictures makes addDrawing flag a
                // duplicate and the whole anchor is preserved.
                parseGroupShape(elem); break;
        }
    }

    // </editor-fold>

    // <editor-fold desc="Picture">

    private void parsePicture(XmlElement elem) throws IOException {
        // <xdr:pic>

        state.setMacro(elem.getAttribute("macro"));

        // Children are handled in document order; spPr may set the fixed-size extent read by
        // parseTwoCellAnchor.
        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext();) {

            XmlElement inner = it.next();

            switch (inner.getLocalName()) {
                case DrawingElements.NON_VISUAL_PIC_PROPS:
                    parseNonVisualPicProps(inner);
                    break;
                case DrawingElements.BLIP_FILL:
                    parseBlipFill(inner);
                    break;
                case DrawingElements.SHAPE_PROPERTIES:
                    parseShapeProperties(inner);
                    break;
            }
        }
    }

    private void parseBlipFill(XmlElement elem) throws IOException {
        // <xdr:blipFill>

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            // Only the first blip is read; any later ones are ignored.
            if (Strings.areEqual(inner.getLocalName(), DrawingElements.BLIP)) {
                parseBlip(inner);
                break;
            }
        }
    }

    /**
     * A blip may reference an embedded image (embed) or a linked file (link), each through the
     * part's relationships.
     */
    private void parseBlip(XmlElement elem) throws IOException {
        // <a:blip>

        com.miretia.internal.openxml.io.packaging.Relationship r1 = getRelationships().get(
                elem.getAttribute("embed"));

        com.miretia.internal.openxml.io.packaging.Relationship r2 = getRelationships().get(
                elem.getAttribute("link"));

        // Exit if we don't have embedded or linked bitmap image.
        if (r1 == null && r2 == null) {
            return;
        }

        Optional<SpreadsheetColor> transpColor = Optional.empty();
        com.miretia.internal.core.zzb.BinaryData data = null;
        // PNG is the fallback format when neither branch below sets one.
        ExcelPictureFormat format = ExcelPictureFormat.PNG;
        String linkedFile = null;

        // Check for embedded image.

        if (r1 != null && !r1.isExternal()) {

            Holder<ExcelPictureFormat> formatRef = new Holder<>();
            data = getPackage().readImage(getPartName(), r1, formatRef);
            format = formatRef.getValue();
        }

        // Check for linked image.

        if (r2 != null && r2.isExternal()) {

            linkedFile = com.miretia.spreadsheet.internal.openxml.LinkTargets.
                    toFileName(r2.getTarget());

            // If embedded image exists, then it has the priority over the linked image.
            if (data == null) {
                format = OpenXmlPackage.getPictureFormat(linkedFile);
            }
        }

        // Create drawing on success.

        com.miretia.spreadsheet.internal.zzd.PictureSource source =
                com.miretia.spreadsheet.internal.zzd.PictureSource.create(data, linkedFile, transpColor);

        if (source == null) {
            return;
        }

        // The picture must be added before the clrChange scan, because parseColorChange casts
        // state.getDrawing() to ExcelPicture.
        state.addDrawing(ExcelPicture.create(source, format));

        // <a:clrChange>

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            // Only the first clrChange is read.
            if (Strings.areEqual(inner.getLocalName(), DrawingElements.COLOR_CHANGE)) {
                parseColorChange(inner);
                break;
            }
        }
    }

    private void parseColorChange(XmlElement elem) {
        // <a:clrChange>

        Optional<SpreadsheetColor> fromColor = Optional.empty();
        // Both conditions are required. For example, clrFrom with srgbClr val "FFFFFF" and clrTo
        // whose color has alpha val "0" make FFFFFF the picture's transparent color.
        boolean toTransp = false;

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            switch (inner.getLocalName()) {
                case DrawingElements.COLOR_FROM:
                    fromColor = parseColorFrom(inner);
                    break;
                case DrawingElements.COLOR_TO:
                    toTransp = hasTransparentAlpha(inner);
                    break;
            }
        }

        if (fromColor.isPresent() && toTransp) {
            ((ExcelPicture)state.getDrawing()).setTransparentColor(fromColor);
        }
    }

    /**
     * Returns the first srgbClr child's val as a color, or empty if there is none.
     */
    private Optional<SpreadsheetColor> parseColorFrom(XmlElement elem) {
        // <a:clrFrom>
        Optional<SpreadsheetColor> fromColor = Optional.empty();

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            if (Strings.areEqual(inner.getLocalName(), DrawingElements.COLOR_SRGB)) {
                fromColor = Optional.of(SpreadsheetColor.fromHex(inner.getAttribute("val")));
                break;
            }
        }

        return fromColor;
    }

    /**
     * Searches two levels down, under each color element of clrTo, for an alpha child whose val is
     * exactly the string "0"; any other value, including "0%", does not match.
     */
    private boolean hasTransparentAlpha(XmlElement elem) {
        // <a:clrTo>

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            for (Iterator<XmlElement> it2 = inner.getChildElements().iterator(); it2.hasNext(); ) {

                XmlElement inner2 = it2.next();

                if (Strings.areEqual(inner2.getLocalName(), DrawingElements.COLOR_ALPHA) &&
                        Strings.areEqual(inner2.getAttribute("val"), "0")) {
                    return true;
                }
            }
        }

        return false;
    }

    private void parseShapeProperties(XmlElement elem) {
        // <xdr:spPr>

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            // The transform is read only for fixed-size anchors, and the effect list is kept as
            // raw XML for addToWorksheet.
            switch (inner.getLocalName()) {
                case DrawingElements.TRANSFORM:
                    if (state.isFixedSize()) {
                        parseTransform(inner);
                    }
                    break;
                case DrawingElements.EFFECT_LIST:
                    state.setEffectList(inner.getOuterXml());
                    break;
            }
        }
    }

    private void parseTransform(XmlElement elem) {
        // <a:xfrm>

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            // The first ext stores width and height, which parseTwoCellAnchor applies after its
            // child loop only when they are above zero.
            if (Strings.areEqual(inner.getLocalName(), DrawingElements.EXT)) {
                com.miretia.internal.core.Size size = AnchorReader.readSize(inner);
                state.setWidth(Optional.of(size.getWidth()));
                state.setHeight(Optional.of(size.getHeight()));
                return;
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Chart">

    private void parseChart(XmlElement elem) throws IOException {
        // <xdr:chart>

        com.miretia.internal.openxml.io.packaging.Relationship chartRel = getRelationships().get(
                elem.getAttribute("id"));

        // Exit if we don't have relationship file.
        if (chartRel == null) {
            return;
        }

        // The target is resolved relative to this drawing part's name.
        String fileName = chartRel.getTargetPartName(
                getPartName());

        // Exit if we don't have file name.
        if (fileName == null) {
            return;
        }

        // ChartPartReader.read may return null, and addDrawing also clears the drawing if one was
        // already present.
        state.addDrawing(ChartPartReader.read(fileName, getPackage()));

        // The drawing is null here when the chart could not be read or a second drawing cleared
        // it; in both cases the preserved anchor is tagged as a chart.
        if (state.getDrawing() == null) {
            state.setDrawingType(DrawingType.CHART);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Graphic frame">

    private void parseGraphicFrame(XmlElement elem) throws IOException {
        // <xdr:graphicFrame>

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            switch (inner.getLocalName()) {
                case DrawingElements.NON_VISUAL_GRAPHIC_FRAME_PROPS:
                    parseNonVisualFrameProps(inner);
                    break;
                case DrawingElements.GRAPHIC:
                    parseGraphic(inner);
                    break;
            }
        }
    }

    private void parseGraphic(XmlElement elem) throws IOException {
        // <a:graphic>

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            if (Strings.areEqual(inner.getLocalName(), DrawingElements.GRAPHIC_DATA)) {
                parseGraphicData(inner);
                break;
            }
        }
    }

    /**
     * Reuses parseObject, so a chart child goes through parseChart like any other object.
     */
    private void parseGraphicData(XmlElement elem) throws IOException {
        // <a:graphicData>

        // Only the first child element is read.

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {
            parseObject(it.next());
            break;
        }
    }

    // </editor-fold>

    // <editor-fold desc="Group shape">

    private void parseGroupShape(XmlElement elem) throws IOException {
        // <xdr:grpSp>

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();
            parseObject(inner);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Non-visual properties">

    private void parseNonVisualPicProps(XmlElement elem) {
        // <xdr:nvPicPr>

        parseNonVisualProps(elem);
    }

    private void parseNonVisualFrameProps(XmlElement elem) {
        // <xdr:nvGraphicFramePr>

        parseNonVisualProps(elem);
    }

    private void parseNonVisualProps(XmlElement elem) {
        // <xdr:nvPicPr>, <xdr:nvGraphicFramePr>

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            // Only the first cNvPr is read.
            if (Strings.areEqual(inner.getLocalName(), DrawingElements.NON_VISUAL_DRAWING_PROPS)) {
                parseDrawingMetadata(inner);
                break;
            }
        }
    }

    private void parseDrawingMetadata(XmlElement elem) {
        // <xdr:cNvPr>

        ExcelDrawingMetadata m = ExcelDrawingMetadata.create();

        // A missing id becomes 0 and a missing hidden attribute becomes false; the other values
        // are copied as read.
        m.setId(elem.getIntAttribute("id", 0));
        m.name = elem.getAttribute("name");
        m.setDescription(elem.getAttribute("descr"));
        m.setHidden(elem.getBooleanAttribute("hidden", false));
        m.setTitle(elem.getAttribute("title"));

        // Overwrites any earlier metadata, so in a group the last cNvPr read wins.
        state.setMetadata(m);

        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {

            XmlElement inner = it.next();

            // Only the first hlinkClick is read, and it replaces any earlier hyperlink in the
            // state.
            if (Strings.areEqual(inner.getLocalName(), DrawingElements.HYPERLINK)) {
                state.setHyperlink(parseHyperlink(inner));
                break;
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Hyperlink">

    private HyperlinkData parseHyperlink(XmlElement elem) {
        // <a:hlinkClick>

        // Parse the elements.

        com.miretia.internal.openxml.io.packaging.Relationship relationship = getRelationships().get(
                elem.getAttribute("id"));

        // Exit if we don't have relationship.
        if (relationship == null) {
            // Without a matching relationship the drawing gets no hyperlink.
            return null;
        }

        boolean isExternal = relationship.isExternal();
        String target = relationship.getTarget();

        // Exit if we don't have relationship target.
        if (Strings.isNullOrEmpty(target)) {
            return null;
        }

        // Internal target starts with hash sign (#) - remove it for our API.

        if (!isExternal && Strings.startsWith(target, "#")) {
            target = target.substring(1);
        }

        // Get hyperlink.

        HyperlinkData link = new HyperlinkData();

        link.setExternal(isExternal);
        link.setLocation(target);
        // The tooltip is copied straight from the attribute, with no check.
        link.setToolTip(elem.getAttribute("tooltip"));

        return link;
    }

    // </editor-fold>
}
