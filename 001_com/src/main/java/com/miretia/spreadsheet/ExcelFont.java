/*
 * Font whose fields live in a FontData. Getters return defaults for unset fields. Every setter
 * writes the data and then notifies the owning cell style, if there is one.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.FontData;

/**
 * A font, on its own or as a view of a cell style's font. Equal by value.
 */
public final class ExcelFont
{
	private final FontData data;
	private final CellStyle owner;

	public ExcelFont()
	{
		// A standalone font has no owner, so its setters notify nothing.
		this(new FontData(), null);
	}

	ExcelFont(FontData data, CellStyle owner)
	{
		this.data = data;
		this.owner = owner;
	}

	private void changed()
	{
		if (owner != null)
		{
			owner.changed();
		}
	}

	public FontData getData()
	{
		return data;
	}

	public String getName()
	{
		// Unset fields read as defaults: the name Calibri, size 220 twips (220 / 20 = 11 pt),
		// weight 400 and italic false.
		return data.name != null ? data.name : "Calibri";
	}

	public void setName(String value)
	{
		data.name = value;
		changed();
	}

	/**
	 * Size in twips (1/20 point).
	 */
	public int getSize()
	{
		return data.getSize().orElse(220);
	}

	public void setSize(int value)
	{
		data.size = value;
		changed();
	}

	public int getWeight()
	{
		return data.getWeight().orElse(400);
	}

	public void setWeight(int value)
	{
		data.weight = value;
		changed();
	}

	public boolean isItalic()
	{
		return data.getItalic().orElse(false);
	}

	public void setItalic(boolean value)
	{
		data.italic = value;
		changed();
	}

	public boolean isStrikeout()
	{
		return data.getStrikeout().orElse(false);
	}

	public void setStrikeout(boolean value)
	{
		data.strikeout = value;
		changed();
	}

	public UnderlineStyle getUnderlineStyle()
	{
		return data.getUnderline().orElse(UnderlineStyle.NONE);
	}

	public void setUnderlineStyle(UnderlineStyle value)
	{
		data.underline = value;
		changed();
	}

	public void setScriptPosition(ScriptPosition value)
	{
		data.script = value;
		changed();
	}

	public SpreadsheetColor getColor()
	{
		return data.getColor().orElse(SpreadsheetColor.EMPTY);
	}

	public void setColor(SpreadsheetColor value)
	{
		data.color = value;
		changed();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Only the font data is compared and the owner is ignored, so a standalone font can equal
		// a style's font.
		return obj instanceof ExcelFont && ((ExcelFont)obj).data.equals(data);
	}

	@Override
	public int hashCode()
	{
		// Hashes the same data that equals compares, keeping the two consistent.
		return data.hashCode();
	}
}
