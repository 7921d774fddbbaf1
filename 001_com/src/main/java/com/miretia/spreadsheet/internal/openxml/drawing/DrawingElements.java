/*
 * Holds the local element names that the drawing reader compares against in its switch statements
 * and equality checks. Only local names are compared, so each string must match the XML element
 * name without its namespace prefix. The names fall into groups: the root and anchor containers,
 * picture and DrawingML content, object kinds, the absolute position, and anchor children.
 */
package com.miretia.spreadsheet.internal.openxml.drawing;

/**
 * Element names read from a SpreadsheetML drawing part.
 */
class DrawingElements {

    static final String ABSOLUTE_ANCHOR = "absoluteAnchor";
    static final String ONE_CELL_ANCHOR = "oneCellAnchor";
    static final String TWO_CELL_ANCHOR = "twoCellAnchor";
    /**
     * Root element; DrawingPartReader throws if the part's document element has any other local
     * name.
     */
    static final String WORKSHEET_DRAWING = "wsDr";

    static final String BLIP = "blip";
    static final String BLIP_FILL = "blipFill";
    static final String COLOR_ALPHA = "alpha";
    static final String COLOR_CHANGE = "clrChange";
    static final String COLOR_FROM = "clrFrom";
    static final String COLOR_SRGB = "srgbClr";
    static final String COLOR_TO = "clrTo";
    static final String EFFECT_LIST = "effectLst";
    /**
     * Shared by two contexts: the extent child of one-cell and absolute anchors, and the extent
     * inside a shape transform.
     */
    static final String EXT = "ext";
    static final String GRAPHIC = "graphic";
    static final String GRAPHIC_DATA = "graphicData";
    static final String HYPERLINK = "hlinkClick";
    static final String NON_VISUAL_DRAWING_PROPS = "cNvPr";
    static final String NON_VISUAL_PIC_PROPS = "nvPicPr";
    static final String SHAPE_PROPERTIES = "spPr";
    static final String TRANSFORM = "xfrm";

    static final String CHART = "chart";
    static final String PICTURE = "pic";

    /**
     * Read only under an absolute anchor, where it gives the drawing's top-left point.
     */
    static final String POSITION = "pos";

    static final String CLIENT_DATA = "clientData";
    static final String FROM = "from";
    static final String GRAPHIC_FRAME = "graphicFrame";
    static final String GROUP_SHAPE = "grpSp";
    static final String NON_VISUAL_GRAPHIC_FRAME_PROPS = "nvGraphicFramePr";
    static final String TO = "to";

}
