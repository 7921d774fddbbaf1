package com.miretia.spreadsheet.internal.openxml.preservation;

import com.miretia.spreadsheet.ExcelWorksheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing anchors of a worksheet that were not loaded, as XML with their kind.
 */
public final class PreservedDrawingAnchors extends PreservationStore {

    private final List<DrawingType> types = new ArrayList<>();
    private final List<String> anchors = new ArrayList<>();

    public PreservedDrawingAnchors(ExcelWorksheet worksheet) {
    }

    public void add(DrawingType type, String xml) {
        types.add(type);
        anchors.add(xml);
    }

    /** The anchors of this kind. */
    public List<String> getAnchors(DrawingType type) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i) == type) {
                result.add(anchors.get(i));
            }
        }
        return result;
    }
}
