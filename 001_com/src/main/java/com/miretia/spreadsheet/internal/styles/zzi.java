package com.miretia.spreadsheet.internal.styles;

import java.util.Objects;

/**
 * The data of one cell style, compared by value; null fields are not set.
 */
public final class zzi
{
	public String name;
	public String numberFormat;
	public Boolean locked;
	public Boolean quotePrefix;
	public final StyleAlignmentPresence alignment;
	public final zzw font;
	public final zzt fill;
	public final zze borders;

	public zzi()
	{
		alignment = new StyleAlignmentPresence();
		font = new zzw();
		fill = new zzt();
		borders = new zze();
	}

	private zzi(zzi source)
	{
		name = source.name;
		numberFormat = source.numberFormat;
		locked = source.locked;
		quotePrefix = source.quotePrefix;
		alignment = new StyleAlignmentPresence(source.alignment);
		font = new zzw(source.font);
		fill = new zzt(source.fill);
		borders = new zze(source.borders);
	}

	/**
	 * Deep copy.
	 */
	public zzi zzaInternal()
	{
		return new zzi(this);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof zzi))
		{
			return false;
		}
		zzi other = (zzi)obj;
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
