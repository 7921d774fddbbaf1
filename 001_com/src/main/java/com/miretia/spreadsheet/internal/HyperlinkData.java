/*
 * Mutable holder of a hyperlink's external flag, location and tooltip; SpreadsheetHyperlink
 * creates it lazily and reads from it.
 */
package com.miretia.spreadsheet.internal;

/**
 * Hyperlink data: external flag, location and tooltip.
 */
public class HyperlinkData {
    private boolean external;
    /**
     * Null until set; SpreadsheetHyperlink treats a null location as no link.
     */
    private String location;
    private String toolTip;

    public HyperlinkData() {
    }

    /**
     * Copy constructor; Java strings are immutable, so sharing them still gives an independent
     * copy.
     */
    public HyperlinkData(HyperlinkData other) {
        this.external = other.external;
        this.location = other.location;
        this.toolTip = other.toolTip;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public boolean isExternal() {
        return external;
    }

    public String getLocation() {
        return location;
    }

    public String getToolTip() {
        return toolTip;
    }
}
