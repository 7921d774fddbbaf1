package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.SpreadsheetColor;

import java.util.HashSet;
import java.util.Set;

import org.bellanor.apache.poi.hssf.usermodel.HSSFPalette;
import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.bellanor.apache.poi.hssf.util.HSSFColor;

/**
 * Converts between the palette indexes of one HSSF workbook and SpreadsheetColor.
 */
public class ColorPalette
{
	private static final short FIRST_INDEX = 8;
	private static final short LAST_INDEX = 63;

	private final HSSFPalette palette;
	private final Set<Short> used = new HashSet<>();

	public ColorPalette(HSSFWorkbook workbook)
	{
		palette = workbook.getCustomPalette();
	}

	/**
	 * Index 64 and above (automatic and system colours) give the empty colour.
	 */
	public SpreadsheetColor toSpreadsheetColor(short index)
	{
		HSSFColor color = index < HSSFColor.HSSFColorPredefined.AUTOMATIC.getIndex() ? palette.getColor(index) : null;
		if (color == null)
		{
			return SpreadsheetColor.EMPTY;
		}
		short[] rgb = color.getTriplet();
		return SpreadsheetColor.fromArgb(0xFF000000 | rgb[0] << 16 | rgb[1] << 8 | rgb[2]);
	}

	/**
	 * A transparent (empty) colour gives automatic. A colour missing from the palette replaces the
	 * highest entry not handed out yet; once every entry is in use the nearest one is taken.
	 */
	public HSSFColor toHssfColor(int argb)
	{
		if (argb >>> 24 == 0)
		{
			return HSSFColor.HSSFColorPredefined.AUTOMATIC.getColor();
		}
		byte red = (byte)(argb >> 16);
		byte green = (byte)(argb >> 8);
		byte blue = (byte)argb;
		HSSFColor color = palette.findColor(red, green, blue);
		if (color == null)
		{
			for (short i = LAST_INDEX; i >= FIRST_INDEX && color == null; i--)
			{
				if (!used.contains(i))
				{
					palette.setColorAtIndex(i, red, green, blue);
					color = palette.getColor(i);
				}
			}
		}
		if (color == null)
		{
			color = palette.findSimilarColor(red, green, blue);
		}
		used.add(color.getIndex());
		return color;
	}
}
