package com.miretia.spreadsheet.internal.styles;

import java.util.Objects;
import java.util.Optional;

/**
 * Fill data: the fill kind (null = no fill set) and the pattern details.
 */
public final class zzt
{
	public ItemFillType type;
	public final zzaq pattern = new zzaq();

	public zzt()
	{
	}

	public zzt(zzt source)
	{
		type = source.type;
		pattern.pattern = source.pattern.pattern;
		pattern.foreground = source.pattern.foreground;
		pattern.background = source.pattern.background;
	}

	public Object zzaInternal()
	{
		return pattern;
	}

	public Optional<ItemFillType> zzbInternal()
	{
		return Optional.ofNullable(type);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof zzt && ((zzt)obj).type == type && ((zzt)obj).pattern.equals(pattern);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(type, pattern);
	}
}
