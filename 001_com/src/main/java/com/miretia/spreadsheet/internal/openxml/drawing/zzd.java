package com.miretia.spreadsheet.internal.openxml.drawing;

import com.miretia.spreadsheet.ExcelDrawing;
import com.miretia.spreadsheet.internal.openxml.zzah;

/**
 * Chart parts. The model has no chart type, so no chart is loaded: the caller keeps the anchor as a
 * preserved CHART.
 */
final class zzd {

    static ExcelDrawing zzaInternal(String chartPartName, zzah pkg) {
        return null;
    }
}
