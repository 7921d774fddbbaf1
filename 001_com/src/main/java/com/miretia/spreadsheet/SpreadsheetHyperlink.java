package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.HyperlinkData;

/**
 * Hyperlink of a cell or drawing; it exists once it has a location. An external location is a URL,
 * "mailto:..." or a file; an internal one is a reference such as "Sheet2!A1".
 */
public final class SpreadsheetHyperlink implements HyperlinkOwner {
    private HyperlinkData data;

    public HyperlinkOwner asOwner() {
        return this;
    }

    @Override
    public void setHyperlinkData(HyperlinkData data) {
        this.data = data;
    }

    private HyperlinkData data() {
        if (data == null)
            data = new HyperlinkData();
        return data;
    }

    public boolean exists() {
        return data != null && data.getLocation() != null;
    }

    public boolean isExternal() {
        return data != null && data.isExternal();
    }

    public void setExternal(boolean external) {
        data().setExternal(external);
    }

    public String getLocation() {
        return data == null ? null : data.getLocation();
    }

    public void setLocation(String location) {
        data().setLocation(location);
    }

    public String getToolTip() {
        return data == null ? null : data.getToolTip();
    }

    public void setToolTip(String toolTip) {
        data().setToolTip(toolTip);
    }
}
