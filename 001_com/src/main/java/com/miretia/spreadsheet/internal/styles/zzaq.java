package com.miretia.spreadsheet.internal.styles;

import com.miretia.spreadsheet.FillPatternStyle;
import com.miretia.spreadsheet.SpreadsheetColor;

import java.util.Objects;
import java.util.Optional;

/**
 * Pattern fill data; null = not set.
 */
public final class zzaq
{
	public FillPatternStyle pattern;
	public SpreadsheetColor foreground;
	public SpreadsheetColor background;

	public Optional<FillPatternStyle> zzbInternal()
	{
		return Optional.ofNullable(pattern);
	}

	public Optional<SpreadsheetColor> zzcInternal()
	{
		return Optional.ofNullable(foreground);
	}

	public Optional<SpreadsheetColor> zzdInternal()
	{
		return Optional.ofNullable(background);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof zzaq && ((zzaq)obj).pattern == pattern
			&& Objects.equals(((zzaq)obj).foreground, foreground)
			&& Objects.equals(((zzaq)obj).background, background);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(pattern, foreground, background);
	}
}
