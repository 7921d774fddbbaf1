package com.miretia.spreadsheet.internal.openxml.drawing;

import com.miretia.internal.core.zzi;
import com.miretia.internal.openxml.xml.zza;
import com.miretia.spreadsheet.AnchorCell;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.PositioningMode;

import java.util.Arrays;
import java.util.Iterator;

/**
 * DrawingML anchor parts: editAs, from/to, ext and pos. Sizes and points come in points.
 */
final class zzh {

    private static final double EMU_PER_POINT = 12700;

    /** twoCell (or none) moves and sizes, oneCell moves, absolute floats freely. */
    static PositioningMode zzaInternal(String editAs) {
        if ("oneCell".equals(editAs)) {
            return PositioningMode.MOVE;
        }
        return "absolute".equals(editAs) ? PositioningMode.FREE_FLOATING : PositioningMode.MOVE_AND_SIZE;
    }

    /** <xdr:from>/<xdr:to>: col, colOff, row, rowOff. */
    static AnchorCell zzaInternal(zza elem, ExcelWorksheet worksheet) {
        long[] values = new long[4];
        for (Iterator<zza> it = elem.zzcInternal().zzaInternal(); it.hasNext(); ) {
            zza inner = it.next();
            int i = Arrays.asList("col", "colOff", "row", "rowOff").indexOf(inner.zzaInternal());
            if (i >= 0) {
                values[i] = Long.parseLong(inner.zzbInternal().trim());
            }
        }
        return new AnchorCell(worksheet.getColumns().get((int) values[0]), worksheet.getRows().get((int) values[2]),
                values[1], values[3]);
    }

    /** <xdr:ext>/<a:ext cx cy>: width and height. */
    static com.miretia.internal.core.zzh zzaInternal(zza elem) {
        return new com.miretia.internal.core.zzh(emu(elem, "cx"), emu(elem, "cy"));
    }

    /** <xdr:pos x y>. */
    static zzi zzbInternal(zza elem) {
        return new zzi(emu(elem, "x"), emu(elem, "y"));
    }

    private static double emu(zza elem, String name) {
        String value = elem.zzaInternal(name);
        return value == null ? 0 : Long.parseLong(value) / EMU_PER_POINT;
    }
}
