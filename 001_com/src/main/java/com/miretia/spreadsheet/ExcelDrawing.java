/*
 * Base of the worksheet drawing kinds. It carries position, non-visual metadata, macro, effect
 * list XML and a hyperlink. The constructor and position setter are package-private, so subclasses
 * live in this package and the position is set through ExcelDrawingCollection.add.
 */
package com.miretia.spreadsheet;

public abstract class ExcelDrawing {

    private ExcelDrawingPosition position;
    private ExcelDrawingMetadata metadata;
    private String macro;
    private String effectList;
    /**
     * Created with the drawing and final, so getHyperlink never returns null.
     */
    private final SpreadsheetHyperlink hyperlink = new SpreadsheetHyperlink();

    ExcelDrawing() {
    }

    /** The collection of the worksheet that holds this kind of drawing. */
    public abstract ExcelDrawingCollection getCollection(ExcelWorksheet worksheet);

    public ExcelDrawingPosition getPosition() {
        return position;
    }

    /**
     * Package-private; the drawing collection assigns the position as it adds the drawing.
     */
    void setPosition(ExcelDrawingPosition position) {
        this.position = position;
    }

    public ExcelDrawingMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ExcelDrawingMetadata metadata) {
        this.metadata = metadata;
    }

    public String getMacro() {
        return macro;
    }

    public void setMacro(String macro) {
        this.macro = macro;
    }

    /** Sets the effect list (a:effectLst) as XML. */
    public void setEffectList(String effectList) {
        this.effectList = effectList;
    }

    public SpreadsheetHyperlink getHyperlink() {
        return hyperlink;
    }
}
