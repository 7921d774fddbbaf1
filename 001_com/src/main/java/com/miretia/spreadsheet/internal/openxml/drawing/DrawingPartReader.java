package com.miretia.spreadsheet.internal.openxml.drawing;

import com.miretia.internal.core.zzad;
import com.miretia.internal.core.zzaw;
import com.miretia.internal.openxml.xml.zza;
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
import com.miretia.spreadsheet.internal.openxml.zzah;
import com.miretia.spreadsheet.internal.zzau;

import java.io.IOException;
import java.util.Iterator;
import java.util.Optional;

public final class DrawingPartReader extends com.miretia.spreadsheet.internal.openxml.zzs {

    /**
     * Reads one drawing part into the worksheet. An anchor that doesn't yield a placed drawing has
     * its XML kept in the preservation store instead.
     */
    public static void read(String filePath, zzah worksheetPart, ExcelWorksheet worksheet) throws IOException {
        new DrawingPartReader(filePath, worksheetPart, worksheet).zzhInternal();
    }

    private ExcelWorksheet worksheet;
    private com.miretia.spreadsheet.internal.openxml.preservation.zzd preservation;
    private final DrawingState state = new DrawingState();

    private DrawingPartReader(String filePath, zzah worksheetPart, ExcelWorksheet worksheet) {
        super(filePath, worksheetPart);
        this.worksheet = worksheet;
        this.preservation = new com.miretia.spreadsheet.internal.openxml.preservation.zzd(worksheet);
    }

    @Override
    protected boolean zzaInternal() {
        return true;
    }

    @Override
    protected com.miretia.spreadsheet.internal.openxml.preservation.zze zzbInternal() {
        return preservation;
    }

    @Override
    protected void zzcInternal() {
        com.miretia.spreadsheet.internal.openxml.preservation.zzp wp =
                (com.miretia.spreadsheet.internal.openxml.preservation.zzp)worksheet.zzcInternal;
        // The cast needs worksheet.zzcInternal to be a zzp. Otherwise it throws
        // ClassCastException.
        wp.zzaInternal(preservation);
    }

    @Override
    protected void zzaInternal(zza doc) throws IOException {
        parseDrawing(doc);
    }

    // <editor-fold desc="What elements to parse">

    private void parseDrawing(zza doc) throws IOException {
        // <xdr:wsDr>

        if (!zzaw.zzaInternal(doc.zzaInternal(), DrawingElements.WORKSHEET_DRAWING)) {
            // Any root other than wsDr fails the whole part instead of being skipped.
            throw new SpreadsheetException("Drawing part must start with 'wsDr' element.");
        }

        for (Iterator<zza> it = doc.zzcInternal().zzaInternal(); it.hasNext();) {

            zza elem = it.next();
            // State is reset for each anchor so that metadata, hyperlink, macro and the duplicate
            // flag from the previous anchor can't leak into this one.
            state.reset();

            // The anchor is serialized once. The same string is read through parseAnchor and, if
            // nothing gets added, stored for preservation.
            String xml = elem.zzdInternal();

            zza.zzaInternal(xml, com.miretia.internal.core.zzs.zzaInternal(
                    (com.miretia.internal.core.zzu<zza, ?>) this::parseAnchor));

            // False means there was no single drawing or no position. The raw anchor XML is then
            // preserved, tagged UNDEFINED unless parseChart recorded CHART.
            if (!state.addToWorksheet(worksheet, zzeInternal().zzeInternal())) {
                preservation.zzaInternal(state.getDrawingType(), zzaInternal(xml));
            }
        }
    }

    private void parseAnchor(zza elem) throws IOException {
        // Unknown anchor names are ignored, so no drawing is set and the anchor falls through to
        // preservation.
        switch (elem.zzaInternal()) {
            case DrawingElements.TWO_CELL_ANCHOR:
                parseTwoCellAnchor(elem); break;
            case DrawingElements.ONE_CELL_ANCHOR:
                parseOneCellAnchor(elem); break;
            case DrawingElements.ABSOLUTE_ANCHOR:
                parseAbsoluteAnchor(elem); break;
        }
    }

    private void parseTwoCellAnchor(zza elem) throws IOException {
        // <xdr:twoCellAnchor>

        AnchorCell anchorCell1 = null;
        AnchorCell anchorCell2 = null;

        // Any editAs mode other than MOVE_AND_SIZE counts as fixed size. Only then is an xfrm
        // extent read from shape properties.
        PositioningMode mode = zzh.zzaInternal(
                elem.zzaInternal("editAs"));

        state.setFixedSize(mode != PositioningMode.MOVE_AND_SIZE);
        // reset() doesn't clear width and height. Without this, an earlier anchor's xfrm extent
        // could override this anchor's size.
        state.setWidth(Optional.empty());
        state.setHeight(Optional.empty());

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext();) {

            zza inner = it.next();

            // from and to give the two anchor cells and clientData is skipped. Every other child
            // is treated as a drawing object.
            switch (inner.zzaInternal()) {
                case DrawingElements.FROM:
                    anchorCell1 = zzh.zzaInternal(inner, worksheet);
                    break;
                case DrawingElements.TO:
                    anchorCell2 = zzh.zzaInternal(inner, worksheet);
                    break;
                case DrawingElements.CLIENT_DATA:
                    break;
                default:
                    parseObject(inner);
                    break;
            }
        }

        ExcelDrawingPosition position =
                ExcelDrawingPosition.zzaInternal(worksheet, anchorCell1, anchorCell2);

        position.setMode(mode);
        state.setPosition(position);

        // Try to get more precise extent.

        if (state.isFixedSize()) {

            // Only a positive extent replaces the size derived from the two cells. A zero,
            // negative or missing extent keeps the cell-based size.
            if (state.getWidth().isPresent() && state.getWidth().get() > 0) {
                state.getPosition().setWidth(state.getWidth().get());
            }

            if (state.getHeight().isPresent() && state.getHeight().get() > 0) {
                state.getPosition().setHeight(state.getHeight().get());
            }
        }
    }

    private void parseOneCellAnchor(zza elem) throws IOException {
        // <xdr:oneCellAnchor>

        AnchorCell anchorCell = null;
        // With no ext child the drawing gets a 0 by 0 size.
        com.miretia.internal.core.zzh size = new com.miretia.internal.core.zzh(0.0, 0.0);

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext();) {

            zza inner = it.next();

            switch (inner.zzaInternal()) {
                case DrawingElements.FROM:
                    anchorCell = zzh.zzaInternal(inner, worksheet);
                    break;
                case DrawingElements.EXT:
                    size = zzh.zzaInternal(inner);
                    break;
                case DrawingElements.CLIENT_DATA:
                    break;
                default:
                    parseObject(inner);
                    break;
            }
        }

        ExcelDrawingPosition position = ExcelDrawingPosition.zzaInternal(
                worksheet, anchorCell, size.zzaInternal(), size.zzbInternal());

        state.setPosition(position);
    }

    private void parseAbsoluteAnchor(zza elem) throws IOException {
        // <xdr:absoluteAnchor>

        com.miretia.internal.core.zzh size = new com.miretia.internal.core.zzh(0.0, 0.0);
        // With no pos child the drawing is placed at 0,0.
        com.miretia.internal.core.zzi point = new com.miretia.internal.core.zzi(0.0, 0.0);

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext();) {

            zza inner = it.next();

            switch (inner.zzaInternal()) {
                case DrawingElements.POSITION:
                    point = zzh.zzbInternal(inner);
                    break;
                case DrawingElements.EXT:
                    size = zzh.zzaInternal(inner);
                    break;
                case DrawingElements.CLIENT_DATA:
                    break;
                default:
                    parseObject(inner);
                    break;
            }
        }

        ExcelDrawingPosition position = ExcelDrawingPosition.zzaInternal(
                worksheet, point.zzbInternal(), point.zzaInternal(),
                size.zzaInternal(), size.zzbInternal());

        state.setPosition(position);
    }

    /**
     * Other object elements are ignored. Group shapes come back through here, so every nested
     * picture or chart counts toward the duplicate check.
     */
    private void parseObject(zza elem) throws IOException {
        switch (elem.zzaInternal()) {
            case DrawingElements.PICTURE:
                parsePicture(elem); break;
            case DrawingElements.CHART:
                parseChart(elem); break;
            case DrawingElements.GRAPHIC_FRAME:
                parseGraphicFrame(elem); break;
            case DrawingElements.GROUP_SHAPE:
                parseGroupShape(elem); break;
        }
    }

    // </editor-fold>

    // <editor-fold desc="Picture">

    private void parsePicture(zza elem) throws IOException {
        // <xdr:pic>

        state.setMacro(elem.zzaInternal("macro"));

        // Only these three children are read; the rest of a pic element is ignored.
        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext();) {

            zza inner = it.next();

            switch (inner.zzaInternal()) {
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

    private void parseBlipFill(zza elem) throws IOException {
        // <xdr:blipFill>

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            // Only the first blip is used.
            if (zzaw.zzaInternal(inner.zzaInternal(), DrawingElements.BLIP)) {
                parseBlip(inner);
                break;
            }
        }
    }

    private void parseBlip(zza elem) throws IOException {
        // <a:blip>

        com.miretia.internal.openxml.io.packaging.zzd r1 = zzfInternal().zzcInternal(
                elem.zzaInternal("embed"));

        // Both the embed and link relationships are looked up. Either one or both may be absent.
        com.miretia.internal.openxml.io.packaging.zzd r2 = zzfInternal().zzcInternal(
                elem.zzaInternal("link"));

        // Exit if we don't have embedded or linked bitmap image.
        if (r1 == null && r2 == null) {
            return;
        }

        // This stays empty here. A clrChange color is applied to the picture after it is created.
        Optional<SpreadsheetColor> transpColor = Optional.empty();
        com.miretia.internal.core.zzb.zzj data = null;
        // PNG remains only if neither branch below sets a format.
        ExcelPictureFormat format = ExcelPictureFormat.PNG;
        String linkedFile = null;

        // Check for embedded image.

        if (r1 != null && !r1.zzdInternal()) {

            zzad<ExcelPictureFormat> formatRef = new zzad<>();
            // Embedded data is read only through a non-external relationship. The format comes
            // back through formatRef.
            data = zzeInternal().zzaInternal(zzdInternal(), r1, formatRef);
            format = formatRef.zzaInternal();
        }

        // Check for linked image.

        if (r2 != null && r2.zzdInternal()) {

            // A linked image needs an external relationship, and its target is converted to a file
            // name.
            linkedFile = com.miretia.spreadsheet.internal.openxml.zzq.
                    zzfInternal(r2.zzcInternal());

            // If embedded image exists, then it has the priority over the linked image.
            if (data == null) {
                format = zzah.zzcInternal(linkedFile);
            }
        }

        // Create drawing on success.

        com.miretia.spreadsheet.internal.zzd.zzd source =
                com.miretia.spreadsheet.internal.zzd.zzd.zzaInternal(data, linkedFile, transpColor);

        // With no source, no picture is added and the anchor ends up preserved.
        if (source == null) {
            return;
        }

        // The drawing must be added before clrChange is read, because parseColorChange casts
        // state.getDrawing() to ExcelPicture.
        state.addDrawing(ExcelPicture.zzaInternal(source, format));

        // <a:clrChange>

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            if (zzaw.zzaInternal(inner.zzaInternal(), DrawingElements.COLOR_CHANGE)) {
                parseColorChange(inner);
                break;
            }
        }
    }

    private void parseColorChange(zza elem) {
        // <a:clrChange>

        Optional<SpreadsheetColor> fromColor = Optional.empty();
        boolean toTransp = false;

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            switch (inner.zzaInternal()) {
                case DrawingElements.COLOR_FROM:
                    fromColor = parseColorFrom(inner);
                    break;
                case DrawingElements.COLOR_TO:
                    toTransp = hasTransparentAlpha(inner);
                    break;
            }
        }

        // Transparency is set only when there is a from color and the to color has alpha "0". Any
        // other clrChange is dropped.
        if (fromColor.isPresent() && toTransp) {
            ((ExcelPicture)state.getDrawing()).zzaInternal(fromColor);
        }
    }

    private Optional<SpreadsheetColor> parseColorFrom(zza elem) {
        // <a:clrFrom>
        Optional<SpreadsheetColor> fromColor = Optional.empty();

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            if (zzaw.zzaInternal(inner.zzaInternal(), DrawingElements.COLOR_SRGB)) {
                // Only srgbClr is recognized. Other color kinds leave the from color empty.
                fromColor = Optional.of(SpreadsheetColor.zzaInternal(inner.zzaInternal("val")));
                break;
            }
        }

        return fromColor;
    }

    /**
     * Looks two levels down: each color under clrTo, then that color's alpha child. It is true
     * only when val is exactly "0".
     */
    private boolean hasTransparentAlpha(zza elem) {
        // <a:clrTo>

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            for (Iterator<zza> it2 = inner.zzcInternal().zzaInternal(); it2.hasNext(); ) {

                zza inner2 = it2.next();

                if (zzaw.zzaInternal(inner2.zzaInternal(), DrawingElements.COLOR_ALPHA) &&
                        zzaw.zzaInternal(inner2.zzaInternal("val"), "0")) {
                    return true;
                }
            }
        }

        return false;
    }

    private void parseShapeProperties(zza elem) {
        // <xdr:spPr>

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            switch (inner.zzaInternal()) {
                case DrawingElements.TRANSFORM:
                    // isFixedSize was set by parseTwoCellAnchor. Other anchors leave it as it was.
                    if (state.isFixedSize()) {
                        parseTransform(inner);
                    }
                    break;
                case DrawingElements.EFFECT_LIST:
                    // Kept as raw XML. DrawingState applies it only for xlsx and only when it has
                    // no r: attribute.
                    state.setEffectList(inner.zzdInternal());
                    break;
            }
        }
    }

    private void parseTransform(zza elem) {
        // <a:xfrm>

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            if (zzaw.zzaInternal(inner.zzaInternal(), DrawingElements.EXT)) {
                com.miretia.internal.core.zzh size = zzh.zzaInternal(inner);
                state.setWidth(Optional.of(size.zzaInternal()));
                state.setHeight(Optional.of(size.zzbInternal()));
                // Only the first ext under xfrm is used.
                return;
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Chart">

    private void parseChart(zza elem) throws IOException {
        // <xdr:chart>

        com.miretia.internal.openxml.io.packaging.zzd chartRel = zzfInternal().zzcInternal(
                elem.zzaInternal("id"));

        // Exit if we don't have relationship file.
        if (chartRel == null) {
            return;
        }

        String fileName = chartRel.zzaInternal(
                zzdInternal());

        // Exit if we don't have file name.
        if (fileName == null) {
            return;
        }

        state.addDrawing(zzd.zzaInternal(fileName, zzeInternal()));

        // When no single drawing results, the anchor is tagged CHART so that preservation stores
        // it as a chart.
        if (state.getDrawing() == null) {
            state.setDrawingType(DrawingType.CHART);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Graphic frame">

    private void parseGraphicFrame(zza elem) throws IOException {
        // <xdr:graphicFrame>

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            switch (inner.zzaInternal()) {
                case DrawingElements.NON_VISUAL_GRAPHIC_FRAME_PROPS:
                    parseNonVisualFrameProps(inner);
                    break;
                case DrawingElements.GRAPHIC:
                    parseGraphic(inner);
                    break;
            }
        }
    }

    private void parseGraphic(zza elem) throws IOException {
        // <a:graphic>

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            if (zzaw.zzaInternal(inner.zzaInternal(), DrawingElements.GRAPHIC_DATA)) {
                parseGraphicData(inner);
                break;
            }
        }
    }

    private void parseGraphicData(zza elem) throws IOException {
        // <a:graphicData>

        // Only the first child element is read.

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {
            parseObject(it.next());
            break;
        }
    }

    // </editor-fold>

    // <editor-fold desc="Group shape">

    private void parseGroupShape(zza elem) throws IOException {
        // <xdr:grpSp>

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();
            // A group holding two or more objects marks the anchor duplicate, so the group is
            // preserved rather than added.
            parseObject(inner);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Non-visual properties">

    private void parseNonVisualPicProps(zza elem) {
        // <xdr:nvPicPr>

        parseNonVisualProps(elem);
    }

    private void parseNonVisualFrameProps(zza elem) {
        // <xdr:nvGraphicFramePr>

        parseNonVisualProps(elem);
    }

    private void parseNonVisualProps(zza elem) {
        // <xdr:nvPicPr>, <xdr:nvGraphicFramePr>

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            if (zzaw.zzaInternal(inner.zzaInternal(), DrawingElements.NON_VISUAL_DRAWING_PROPS)) {
                parseDrawingMetadata(inner);
                break;
            }
        }
    }

    private void parseDrawingMetadata(zza elem) {
        // <xdr:cNvPr>

        ExcelDrawingMetadata m = ExcelDrawingMetadata.zzdInternal();

        // A missing id defaults to 0 and a missing hidden attribute to false.
        m.zzaInternal(elem.zzaInternal("id", 0));
        m.zzaInternal = elem.zzaInternal("name");
        m.zzaInternal(elem.zzaInternal("descr"));
        m.zzaInternal(elem.zzaInternal("hidden", false));
        m.zzbInternal(elem.zzaInternal("title"));

        // Metadata is stored even if no drawing follows, so that addToWorksheet can still reserve
        // its id.
        state.setMetadata(m);

        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {

            zza inner = it.next();

            // Only the first hlinkClick is read.
            if (zzaw.zzaInternal(inner.zzaInternal(), DrawingElements.HYPERLINK)) {
                state.setHyperlink(parseHyperlink(inner));
                break;
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Hyperlink">

    private zzau parseHyperlink(zza elem) {
        // <a:hlinkClick>

        // Parse the elements.

        com.miretia.internal.openxml.io.packaging.zzd relationship = zzfInternal().zzcInternal(
                elem.zzaInternal("id"));

        // Exit if we don't have relationship.
        if (relationship == null) {
            return null;
        }

        boolean isExternal = relationship.zzdInternal();
        String target = relationship.zzcInternal();

        // Exit if we don't have relationship target.
        if (zzaw.zzaInternal(target)) {
            return null;
        }

        // Internal target starts with hash sign (#) - remove it for our API.

        if (!isExternal && zzaw.zzcInternal(target, "#")) {
            // For example "#Sheet2!A1" becomes "Sheet2!A1". External targets keep a leading '#'.
            target = target.substring(1);
        }

        // Get hyperlink.

        zzau link = new zzau();

        link.zzaInternal(isExternal);
        link.zzbInternal(target);
        link.zzaInternal(elem.zzaInternal("tooltip"));

        return link;
    }

    // </editor-fold>
}
