package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.HyperlinkData;

/**
 * Holder of the hyperlink data of a cell or drawing.
 */
public interface HyperlinkOwner {
    void setHyperlinkData(HyperlinkData data);
}
