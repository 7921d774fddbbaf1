package com.miretia.spreadsheet.internal.openxml.drawing;

import com.miretia.internal.core.Point;
import com.miretia.internal.openxml.xml.XmlElement;
import com.miretia.spreadsheet.AnchorCell;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.PositioningMode;

import java.util.Arrays;
import java.util.Iterator;

/**
 * DrawingML anchor parts: editAs, from/to, ext and pos. Sizes and points come in points.
 */
final class AnchorReader {

    private static final double EMU_PER_POINT = 12700;

    /** twoCell (or none) moves and sizes, oneCell moves, absolute floats freely. */
    static PositioningMode toPositioningMode(String editAs) {
        if ("oneCell".equals(editAs)) {
            return PositioningMode.MOVE;
        }
        return "absolute".equals(editAs) ? PositioningMode.FREE_FLOATING : PositioningMode.MOVE_AND_SIZE;
    }

    /** <xdr:from>/<xdr:to>: col, colOff, row, rowOff. */
    static AnchorCell readAnchorCell(XmlElement elem, ExcelWorksheet worksheet) {
        long[] values = new long[4];
        for (Iterator<XmlElement> it = elem.getChildElements().iterator(); it.hasNext(); ) {
            XmlElement inner = it.next();
            int i = Arrays.asList("col", "colOff", "row", "rowOff").indexOf(inner.getLocalName());
            if (i >= 0) {
                values[i] = Long.parseLong(inner.getText().trim());
            }
        }
        return new AnchorCell(worksheet.getColumns().get((int) values[0]), worksheet.getRows().get((int) values[2]),
                values[1], values[3]);
    }

    /** <xdr:ext>/<a:ext cx cy>: width and height. */
    static com.miretia.internal.core.Size readSize(XmlElement elem) {
        return new com.miretia.internal.core.Size(emu(elem, "cx"), emu(elem, "cy"));
    }

    /** <xdr:pos x y>. */
    static Point readPoint(XmlElement elem) {
        return new Point(emu(elem, "x"), emu(elem, "y"));
    }

    private static double emu(XmlElement elem, String name) {
        String value = elem.getAttribute(name);
        return value == null ? 0 : Long.parseLong(value) / EMU_PER_POINT;
    }
}
