/*
 * Gathers a cell style's scalar settings with its alignment, font, fill and border parts. copy
 * builds a new object whose four parts are fresh copies made by their copy constructors. equals
 * and hashCode combine every field, so two styles with the same settings match as map keys.
 */
package com.miretia.spreadsheet.internal.styles;

import java.util.Objects;

/**
 * The data of one cell style, compared by value; null fields are not set.
 */
public final class CellStyleData
{
	public String name;
	public String numberFormat;
	public Boolean locked;
	public Boolean quotePrefix;
	/**
	 * Final and set to non-null objects by both constructors, so equals can call methods on them
	 * without null checks; the scalar fields may be null, which Objects.equals handles.
	 */
	public final StyleAlignmentPresence alignment;
	public final FontData font;
	public final FillData fill;
	public final BorderData borders;

	public CellStyleData()
	{
		alignment = new StyleAlignmentPresence();
		font = new FontData();
		fill = new FillData();
		borders = new BorderData();
	}

	private CellStyleData(CellStyleData source)
	{
		name = source.name;
		numberFormat = source.numberFormat;
		locked = source.locked;
		quotePrefix = source.quotePrefix;
		alignment = new StyleAlignmentPresence(source.alignment);
		font = new FontData(source.font);
		fill = new FillData(source.fill);
		borders = new BorderData(source.borders);
	}

	/**
	 * Deep copy.
	 */
	public CellStyleData copy()
	{
		return new CellStyleData(this);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CellStyleData))
		{
			return false;
		}
		CellStyleData other = (CellStyleData)obj;
		return Objects.equals(name, other.name) && Objects.equals(numberFormat, other.numberFormat)
			&& Objects.equals(locked, other.locked) && Objects.equals(quotePrefix, other.quotePrefix)
			&& alignment.equals(other.alignment) && font.equals(other.font) && fill.equals(other.fill)
			&& borders.equals(other.borders);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(name, numberFormat, locked, quotePrefix, alignment, font, fill, borders);
	}
}
