/*
 * Hands out per-side CellBorder views that share one style, using the IndividualBorder ordinal as
 * the array index.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.BorderData;

public final class CellBorders
{
	private final CellStyle owner;

	CellBorders(CellStyle owner)
	{
		this.owner = owner;
	}

	public CellBorder get(IndividualBorder side)
	{
		return new CellBorder(owner, side.ordinal());
	}

	public BorderData getData()
	{
		return owner.getData().borders;
	}
}
