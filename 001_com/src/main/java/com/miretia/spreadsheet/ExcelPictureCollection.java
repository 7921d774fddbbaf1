/*
 * Iterates the drawing items held by the inherited collection as ExcelPicture, casting each one;
 * an item that is not a picture throws ClassCastException when the iterator reaches it.
 */
package com.miretia.spreadsheet;

import java.util.Iterator;

public final class ExcelPictureCollection extends ExcelDrawingCollection implements Iterable<ExcelPicture> {

    public ExcelPictureCollection(ExcelWorksheet worksheet) {
        super(worksheet);
    }

    @Override
    public Iterator<ExcelPicture> iterator() {
        return items.stream().map(ExcelPicture.class::cast).iterator();
    }
}
