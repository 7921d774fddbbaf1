/*
 * Holds seven alignment settings, each null when not set. The copy constructor copies them field
 * by field, and equals and hashCode both run over the array from values, so styles compare by
 * their alignment values.
 */
package com.miretia.spreadsheet.internal.styles;

import com.miretia.spreadsheet.HorizontalAlignmentStyle;
import com.miretia.spreadsheet.VerticalAlignmentStyle;

import java.util.Arrays;
import java.util.Optional;

/**
 * Alignment data; null = not set.
 */
public final class StyleAlignmentPresence
{
	public HorizontalAlignmentStyle horizontal;
	public VerticalAlignmentStyle vertical;
	public Integer indent;
	public Integer rotation;
	public Boolean shrinkToFit;
	public Boolean wrapText;
	public Boolean textVertical;

	public StyleAlignmentPresence()
	{
	}

	/**
	 * Used by CellStyleData's copy so that a copied style gets its own alignment object; changing
	 * the copy's fields leaves the source unchanged.
	 */
	public StyleAlignmentPresence(StyleAlignmentPresence source)
	{
		horizontal = source.horizontal;
		vertical = source.vertical;
		indent = source.indent;
		rotation = source.rotation;
		shrinkToFit = source.shrinkToFit;
		wrapText = source.wrapText;
		textVertical = source.textVertical;
	}

	public Optional<HorizontalAlignmentStyle> getHorizontal()
	{
		return Optional.ofNullable(horizontal);
	}

	public Optional<VerticalAlignmentStyle> getVertical()
	{
		return Optional.ofNullable(vertical);
	}

	public Optional<Integer> getIndent()
	{
		return Optional.ofNullable(indent);
	}

	public Optional<Boolean> getShrinkToFit()
	{
		return Optional.ofNullable(shrinkToFit);
	}

	public Optional<Integer> getRotation()
	{
		return Optional.ofNullable(rotation);
	}

	/**
	 * Fixes the field order shared by equals and hashCode; all seven fields count, and a field
	 * left out here would be ignored by both.
	 */
	private Object[] values()
	{
		return new Object[] { horizontal, vertical, indent, rotation, shrinkToFit, wrapText, textVertical };
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof StyleAlignmentPresence
			&& Arrays.equals(values(), ((StyleAlignmentPresence)obj).values());
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(values());
	}
}
