/*
 * Holds the id, name, description, hidden flag and title of a drawing. New instances come only
 * from create, with every field at its Java default.
 */
package com.miretia.spreadsheet;

/**
 * Non-visual properties of a drawing (cNvPr): id, name, description, title, hidden.
 */
public final class ExcelDrawingMetadata {

    /**
     * Starts at 0 until set; the collection can reserve this id on the worksheet when adding a
     * drawing.
     */
    private int id;
    /**
     * Public field with no setter, so the name is written directly and read back through getName.
     */
    public String name;
    private String description;
    private boolean hidden;
    private String title;

    private ExcelDrawingMetadata() {
    }

    public static ExcelDrawingMetadata create() {
        return new ExcelDrawingMetadata();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
