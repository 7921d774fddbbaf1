/*
 * Mutable pane settings of a worksheet: a state, a split amount on each axis, the top-left cell
 * name and the active pane. The defaults are no panes, zero splits, "A1" and the top-left pane.
 */
package com.miretia.spreadsheet;

/**
 * Frozen panes count the columns (x) and rows (y) kept in view; split panes give the split in twips.
 */
public final class WorksheetPanes {
    private PanesState state = PanesState.NONE;
    private double xSplit;
    private double ySplit;
    /**
     * Kept as a cell name such as "A1"; it is neither parsed nor checked.
     */
    private String topLeftCell = "A1";
    private PanePosition activePane = PanePosition.TOP_LEFT;

    public PanesState getState() {
        return state;
    }

    /**
     * Nothing ties the state to the split values, so callers set both.
     */
    public void setState(PanesState state) {
        this.state = state;
    }

    public double getXSplit() {
        return xSplit;
    }

    public void setXSplit(double xSplit) {
        this.xSplit = xSplit;
    }

    public double getYSplit() {
        return ySplit;
    }

    public void setYSplit(double ySplit) {
        this.ySplit = ySplit;
    }

    public String getTopLeftCell() {
        return topLeftCell;
    }

    public void setTopLeftCell(String topLeftCell) {
        this.topLeftCell = topLeftCell;
    }

    public PanePosition getActivePane() {
        return activePane;
    }

    public void setActivePane(PanePosition activePane) {
        this.activePane = activePane;
    }
}
