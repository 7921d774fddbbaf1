/*
 * Collects what DrawingPartReader finds inside one anchor (a single drawing, its position,
 * metadata, hyperlink, macro, effect list and size hints) and then places the drawing on a
 * worksheet. reset runs before each anchor, the parse methods fill the fields in document order,
 * and addToWorksheet is the last step, reporting whether the anchor became a drawing.
 */
package com.miretia.spreadsheet.internal.openxml.drawing;

import com.miretia.spreadsheet.ExcelDrawing;
import com.miretia.spreadsheet.ExcelDrawingMetadata;
import com.miretia.spreadsheet.ExcelDrawingPosition;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.internal.openxml.preservation.DrawingType;
import com.miretia.spreadsheet.internal.HyperlinkData;

import java.util.Optional;

final class DrawingState {

    private ExcelDrawing drawing;
    private ExcelDrawingPosition position;
    private ExcelDrawingMetadata metadata;
    private HyperlinkData hyperlink;
    private boolean duplicate;    // true if we read more than 1 drawing from the anchor
    /**
     * fixedSize, width and height are left alone by reset; parseTwoCellAnchor sets all three at
     * the start of each two-cell anchor.
     */
    private boolean fixedSize;
    private Optional<Double> width = Optional.empty();
    private Optional<Double> height = Optional.empty();
    private String macro;
    private String effectList;
    /**
     * Stays UNDEFINED unless parseChart marks a chart that could not be placed; the reader stores
     * it with the preserved XML.
     */
    private DrawingType drawingType = DrawingType.UNDEFINED;

    public ExcelDrawingPosition getPosition() {
        return position;
    }

    public void setPosition(ExcelDrawingPosition position) {
        this.position = position;
    }

    public ExcelDrawingMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ExcelDrawingMetadata metadata) {
        this.metadata = metadata;
    }

    public HyperlinkData getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(HyperlinkData hyperlink) {
        this.hyperlink = hyperlink;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    private void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public Optional<Double> getWidth() {
        return width;
    }

    public void setWidth(Optional<Double> width) {
        this.width = width;
    }

    public Optional<Double> getHeight() {
        return height;
    }

    public void setHeight(Optional<Double> height) {
        this.height = height;
    }

    public String getMacro() {
        return macro;
    }

    public void setMacro(String macro) {
        this.macro = macro;
    }

    public String getEffectList() {
        return effectList;
    }

    public void setEffectList(String effectList) {
        this.effectList = effectList;
    }

    public DrawingType getDrawingType() {
        return drawingType;
    }

    public void setDrawingType(DrawingType drawingType) {
        this.drawingType = drawingType;
    }

    public ExcelDrawing getDrawing() {
        return drawing;
    }

    /**
     * The first non-null drawing is kept. A second non-null one sets duplicate and clears the
     * drawing, and every later call is ignored until reset, so an anchor holding two objects
     * yields no drawing.
     */
    public void addDrawing(ExcelDrawing drawing) {

        // Exit if we already have multiple drawings.
        if (isDuplicate()) {
            return;
        }

        if (this.drawing != null) {
            if (drawing != null) {
                // Set that we have multiple drawings and reset this one.
                setDuplicate(true);
                this.drawing = null;
            }
        }
        else {
            this.drawing = drawing;
        }
    }

    /**
     * Returns false when there is no drawing or no position. Metadata, if present, still has its
     * ID reserved so a later drawing cannot reuse it.
     */
    public boolean addToWorksheet(ExcelWorksheet worksheet, boolean isXlsx) {

        if (getDrawing() == null || getPosition() == null) {

            if (getMetadata() != null) {
                // Reserve ID so it doesn't get used again.
                worksheet.reserveDrawingId(getMetadata().getId());
            }

            return false;
        }

        // Metadata is assigned even when null.
        getDrawing().setMetadata(getMetadata());

        if (getMacro() != null) {
            getDrawing().setMacro(getMacro());
        }

        // The effect list is applied only for xlsx packages.
        if (getEffectList() != null && isXlsx) {
            // Effect lists that contain a relationship identifier are not supported.
            if (!getEffectList().contains(" r:")) {
                getDrawing().setEffectList(getEffectList());
            }
        }

        getDrawing().getCollection(worksheet).add(getDrawing(), getPosition(), true);

        // The hyperlink is set only after the drawing is in the worksheet collection, and a copy
        // of the state's data is passed.
        if (getHyperlink() != null) {
            getDrawing().getHyperlink().asOwner().setHyperlinkData(new HyperlinkData(getHyperlink()));
        }

        return true;
    }

    /**
     * fixedSize, width and height are not cleared here.
     */
    public void reset() {
        setDuplicate(false);
        drawing = null;
        setPosition(null);
        setMetadata(null);
        setHyperlink(null);
        setMacro(null);
        setEffectList(null);
        setDrawingType(DrawingType.UNDEFINED);
    }
}
