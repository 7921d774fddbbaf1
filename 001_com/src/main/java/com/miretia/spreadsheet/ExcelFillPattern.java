package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.ItemFillType;
import com.miretia.spreadsheet.internal.styles.zzaq;
import com.miretia.spreadsheet.internal.styles.zzt;

public final class ExcelFillPattern
{
	private final CellStyle owner;

	ExcelFillPattern(CellStyle owner)
	{
		this.owner = owner;
	}

	public zzt zzaInternal()
	{
		return owner.zzhInternal().fill;
	}

	private zzaq pattern()
	{
		return zzaInternal().pattern;
	}

	public FillPatternStyle getPatternStyle()
	{
		return pattern().zzbInternal().orElse(FillPatternStyle.NONE);
	}

	public SpreadsheetColor getPatternForegroundColor()
	{
		return pattern().zzcInternal().orElse(SpreadsheetColor.EMPTY);
	}

	public SpreadsheetColor getPatternBackgroundColor()
	{
		return pattern().zzdInternal().orElse(SpreadsheetColor.EMPTY);
	}

	public void setPattern(FillPatternStyle style, SpreadsheetColor foreground, SpreadsheetColor background)
	{
		zzaInternal().type = ItemFillType.PATTERN;
		pattern().pattern = style;
		pattern().foreground = foreground;
		pattern().background = background;
		owner.changed();
	}
}
