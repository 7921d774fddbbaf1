package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawings of one kind on a worksheet.
 */
public abstract class ExcelDrawingCollection {

    private final ExcelWorksheet worksheet;
    final List<ExcelDrawing> items = new ArrayList<>();

    ExcelDrawingCollection(ExcelWorksheet worksheet) {
        this.worksheet = worksheet;
    }

    /** Adds the drawing at the position; reserveId also reserves its metadata id on the worksheet. */
    public void add(ExcelDrawing drawing, ExcelDrawingPosition position, boolean reserveId) {
        drawing.setPosition(position);
        items.add(drawing);
        if (reserveId && drawing.getMetadata() != null) {
            worksheet.reserveDrawingId(drawing.getMetadata().getId());
        }
    }

    public int size() {
        return items.size();
    }
}
