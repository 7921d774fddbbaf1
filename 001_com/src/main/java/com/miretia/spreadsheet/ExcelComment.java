/*
 * Holds the text, author, visibility and anchor corners of a cell comment as plain fields. Whether
 * the comment exists depends on the text alone.
 */
package com.miretia.spreadsheet;

/**
 * Comment of a cell; it exists once it has a text. Corners left null are placed by the writer.
 */
public final class ExcelComment {
    /**
     * Any non-null text, including an empty string, makes the comment exist.
     */
    private String text;
    private String author;
    private boolean visible;
    private AnchorCell topLeftCell;
    private AnchorCell bottomRightCell;

    /**
     * Author, visibility and corners set without text still leave the comment as not existing.
     */
    public boolean exists() {
        return text != null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public AnchorCell getTopLeftCell() {
        return topLeftCell;
    }

    public void setTopLeftCell(AnchorCell topLeftCell) {
        this.topLeftCell = topLeftCell;
    }

    public AnchorCell getBottomRightCell() {
        return bottomRightCell;
    }

    public void setBottomRightCell(AnchorCell bottomRightCell) {
        this.bottomRightCell = bottomRightCell;
    }
}
