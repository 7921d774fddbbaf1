/*
 * Reads and writes the pattern fill of the cell style that owns it.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.ItemFillType;
import com.miretia.spreadsheet.internal.styles.PatternFillData;
import com.miretia.spreadsheet.internal.styles.FillData;

public final class ExcelFillPattern
{
	private final CellStyle owner;

	ExcelFillPattern(CellStyle owner)
	{
		this.owner = owner;
	}

	public FillData getData()
	{
		// Fetched from the owner on every call and never cached.
		return owner.getData().fill;
	}

	private PatternFillData pattern()
	{
		return getData().pattern;
	}

	public FillPatternStyle getPatternStyle()
	{
		// Unset values read as NONE, or as SpreadsheetColor.EMPTY for the colors.
		return pattern().getPatternStyle().orElse(FillPatternStyle.NONE);
	}

	public SpreadsheetColor getPatternForegroundColor()
	{
		return pattern().getForegroundColor().orElse(SpreadsheetColor.EMPTY);
	}

	public SpreadsheetColor getPatternBackgroundColor()
	{
		return pattern().getBackgroundColor().orElse(SpreadsheetColor.EMPTY);
	}

	public void setPattern(FillPatternStyle style, SpreadsheetColor foreground, SpreadsheetColor background)
	{
		// Sets the fill type to PATTERN so the pattern fields are used, writes all three fields,
		// and notifies the owner once at the end.
		getData().type = ItemFillType.PATTERN;
		pattern().pattern = style;
		pattern().foreground = foreground;
		pattern().background = background;
		owner.changed();
	}
}
