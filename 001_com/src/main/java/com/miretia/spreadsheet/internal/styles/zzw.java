package com.miretia.spreadsheet.internal.styles;

import com.miretia.spreadsheet.ScriptPosition;
import com.miretia.spreadsheet.SpreadsheetColor;
import com.miretia.spreadsheet.UnderlineStyle;

import java.util.Arrays;
import java.util.Optional;

/**
 * Font data; a null field is not set and reads as the default.
 */
public final class zzw
{
	public String name;
	public Integer size;
	public Integer weight;
	public Boolean italic;
	public Boolean strikeout;
	public UnderlineStyle underline;
	public ScriptPosition script;
	public SpreadsheetColor color;

	public zzw()
	{
	}

	public zzw(zzw source)
	{
		zzaInternal(source);
	}

	/**
	 * Copies every field of the source.
	 */
	public void zzaInternal(zzw source)
	{
		name = source.name;
		size = source.size;
		weight = source.weight;
		italic = source.italic;
		strikeout = source.strikeout;
		underline = source.underline;
		script = source.script;
		color = source.color;
	}

	public String zzaInternal()
	{
		return name;
	}

	public Optional<Integer> zzcInternal()
	{
		return Optional.ofNullable(weight);
	}

	public Optional<Boolean> zzeInternal()
	{
		return Optional.ofNullable(italic);
	}

	public Optional<Boolean> zzfInternal()
	{
		return Optional.ofNullable(strikeout);
	}

	public Optional<SpreadsheetColor> zzgInternal()
	{
		return Optional.ofNullable(color);
	}

	public Optional<Integer> zzhInternal()
	{
		return Optional.ofNullable(size);
	}

	public Optional<UnderlineStyle> zziInternal()
	{
		return Optional.ofNullable(underline);
	}

	public Optional<ScriptPosition> zzlInternal()
	{
		return Optional.ofNullable(script);
	}

	private Object[] values()
	{
		return new Object[] { name, size, weight, italic, strikeout, underline, script, color };
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof zzw && Arrays.equals(values(), ((zzw)obj).values());
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(values());
	}
}
