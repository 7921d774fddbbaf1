/*
 * Holds a fill pattern style with its foreground and background colours, each null when not set.
 * The getters wrap them in Optional, and equality compares all three, so FillData can compare
 * fills by value.
 */
package com.miretia.spreadsheet.internal.styles;

import com.miretia.spreadsheet.FillPatternStyle;
import com.miretia.spreadsheet.SpreadsheetColor;

import java.util.Objects;
import java.util.Optional;

/**
 * Pattern fill data; null = not set.
 */
public final class PatternFillData
{
	public FillPatternStyle pattern;
	public SpreadsheetColor foreground;
	public SpreadsheetColor background;

	public Optional<FillPatternStyle> getPatternStyle()
	{
		return Optional.ofNullable(pattern);
	}

	public Optional<SpreadsheetColor> getForegroundColor()
	{
		return Optional.ofNullable(foreground);
	}

	public Optional<SpreadsheetColor> getBackgroundColor()
	{
		return Optional.ofNullable(background);
	}

	@Override
	public boolean equals(Object obj)
	{
		// The pattern is an enum, so == matches by value; the colours go through Objects.equals,
		// where two nulls match.
		return obj instanceof PatternFillData && ((PatternFillData)obj).pattern == pattern
			&& Objects.equals(((PatternFillData)obj).foreground, foreground)
			&& Objects.equals(((PatternFillData)obj).background, background);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(pattern, foreground, background);
	}
}
