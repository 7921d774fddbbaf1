package com.miretia.spreadsheet.internal.openxml.preservation;

/**
 * What a worksheet keeps of its package parts that it does not load.
 */
public final class WorksheetPreservation {

    private PreservedDrawingAnchors drawing;

    public void setDrawingAnchors(PreservedDrawingAnchors drawing) {
        this.drawing = drawing;
    }

    /** The preserved drawing anchors, or null. */
    public PreservedDrawingAnchors getDrawingAnchors() {
        return drawing;
    }
}
