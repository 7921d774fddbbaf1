package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.zzau;

/**
 * Holder of the hyperlink data of a cell or drawing.
 */
public interface HyperlinkOwner {
    void zzbInternal(zzau data);
}
