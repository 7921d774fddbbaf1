/*
 * Holds eight font settings, any of which may be null for not set. The copy constructor reuses
 * copyFrom, the getters wrap fields in Optional except getName, which returns the raw value, and
 * equals and hashCode both run over the array built by values.
 */
package com.miretia.spreadsheet.internal.styles;

import com.miretia.spreadsheet.ScriptPosition;
import com.miretia.spreadsheet.SpreadsheetColor;
import com.miretia.spreadsheet.UnderlineStyle;

import java.util.Arrays;
import java.util.Optional;

/**
 * Font data; a null field is not set and reads as the default.
 */
public final class FontData
{
	public String name;
	public Integer size;
	public Integer weight;
	public Boolean italic;
	public Boolean strikeout;
	public UnderlineStyle underline;
	public ScriptPosition script;
	public SpreadsheetColor color;

	public FontData()
	{
	}

	public FontData(FontData source)
	{
		copyFrom(source);
	}

	/**
	 * Copies every field of the source.
	 */
	public void copyFrom(FontData source)
	{
		// Overwrites every field, null ones included, so the target also takes over the source's
		// unset settings.
		name = source.name;
		size = source.size;
		weight = source.weight;
		italic = source.italic;
		strikeout = source.strikeout;
		underline = source.underline;
		script = source.script;
		color = source.color;
	}

	public String getName()
	{
		return name;
	}

	public Optional<Integer> getWeight()
	{
		return Optional.ofNullable(weight);
	}

	public Optional<Boolean> getItalic()
	{
		return Optional.ofNullable(italic);
	}

	public Optional<Boolean> getStrikeout()
	{
		return Optional.ofNullable(strikeout);
	}

	public Optional<SpreadsheetColor> getColor()
	{
		return Optional.ofNullable(color);
	}

	public Optional<Integer> getSize()
	{
		return Optional.ofNullable(size);
	}

	public Optional<UnderlineStyle> getUnderline()
	{
		return Optional.ofNullable(underline);
	}

	public Optional<ScriptPosition> getScript()
	{
		return Optional.ofNullable(script);
	}

	/**
	 * Fixes the field order that equals and hashCode share; a field left out here is ignored by
	 * both.
	 */
	private Object[] values()
	{
		return new Object[] { name, size, weight, italic, strikeout, underline, script, color };
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof FontData && Arrays.equals(values(), ((FontData)obj).values());
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(values());
	}
}
