/*
 * Keeps a fill kind with its pattern part; because that part is final, the copy constructor copies
 * its three fields one by one into this object's own PatternFillData.
 */
package com.miretia.spreadsheet.internal.styles;

import java.util.Objects;
import java.util.Optional;

/**
 * Fill data: the fill kind (null = no fill set) and the pattern details.
 */
public final class FillData
{
	public ItemFillType type;
	public final PatternFillData pattern = new PatternFillData();

	public FillData()
	{
	}

	public FillData(FillData source)
	{
		type = source.type;
		pattern.pattern = source.pattern.pattern;
		pattern.foreground = source.pattern.foreground;
		pattern.background = source.pattern.background;
	}

	public Object getPattern()
	{
		return pattern;
	}

	public Optional<ItemFillType> getType()
	{
		return Optional.ofNullable(type);
	}

	@Override
	public boolean equals(Object obj)
	{
		// type is compared with ==, which for an enum is value equality; null matches only null.
		return obj instanceof FillData && ((FillData)obj).type == type && ((FillData)obj).pattern.equals(pattern);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(type, pattern);
	}
}
