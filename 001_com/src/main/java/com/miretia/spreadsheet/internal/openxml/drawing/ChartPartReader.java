package com.miretia.spreadsheet.internal.openxml.drawing;

import com.miretia.spreadsheet.ExcelDrawing;
import com.miretia.spreadsheet.internal.openxml.OpenXmlPackage;

/**
 * Chart parts. The model has no chart type, so no chart is loaded: the caller keeps the anchor as a
 * preserved CHART.
 */
final class ChartPartReader {

    static ExcelDrawing read(String chartPartName, OpenXmlPackage pkg) {
        return null;
    }
}
