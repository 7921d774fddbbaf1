/*
 * Views one border side of a CellStyle and indexes the style's border color and style arrays by
 * side. Reads fall back to NONE and EMPTY for unset slots; setBorder writes both slots and then
 * notifies the owning style.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.BorderData;

/**
 * One side of a cell style's borders.
 */
public final class CellBorder
{
	private final CellStyle owner;
	private final int side;

	CellBorder(CellStyle owner, int side)
	{
		this.owner = owner;
		this.side = side;
	}

	private BorderData data()
	{
		return owner.getData().borders;
	}

	public LineStyle getLineStyle()
	{
		return data().styles[side] != null ? data().styles[side] : LineStyle.NONE;
	}

	public SpreadsheetColor getLineColor()
	{
		return data().colors[side] != null ? data().colors[side] : SpreadsheetColor.EMPTY;
	}

	public void setBorder(SpreadsheetColor color, LineStyle style)
	{
		data().colors[side] = color;
		data().styles[side] = style;
		owner.changed();
	}
}
