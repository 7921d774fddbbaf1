/*
 * Holds the border line style and colour of each side in two parallel four-slot arrays, indexed 0
 * top, 1 right, 2 bottom, 3 left. The getters wrap a slot in Optional so an unset side reads as
 * empty, and equality compares both arrays slot by slot.
 */
package com.miretia.spreadsheet.internal.styles;

import com.miretia.spreadsheet.LineStyle;
import com.miretia.spreadsheet.SpreadsheetColor;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

/**
 * Border data indexed by IndividualBorder ordinal (top, right, bottom, left); null = side not set.
 */
public final class BorderData
{
	public final LineStyle[] styles = new LineStyle[4];
	public final SpreadsheetColor[] colors = new SpreadsheetColor[4];

	public BorderData()
	{
	}

	/**
	 * Copies the slots into this object's own arrays, so setting a side on either object does not
	 * affect the other; the style and colour objects themselves are shared.
	 */
	public BorderData(BorderData source)
	{
		System.arraycopy(source.styles, 0, styles, 0, 4);
		System.arraycopy(source.colors, 0, colors, 0, 4);
	}

	public Optional<LineStyle> getLeftLineStyle()
	{
		return Optional.ofNullable(styles[3]);
	}

	public Optional<LineStyle> getRightLineStyle()
	{
		return Optional.ofNullable(styles[1]);
	}

	public Optional<LineStyle> getTopLineStyle()
	{
		return Optional.ofNullable(styles[0]);
	}

	public Optional<LineStyle> getBottomLineStyle()
	{
		return Optional.ofNullable(styles[2]);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof BorderData && Arrays.equals(styles, ((BorderData)obj).styles)
			&& Arrays.equals(colors, ((BorderData)obj).colors);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(Arrays.hashCode(styles), Arrays.hashCode(colors));
	}
}
