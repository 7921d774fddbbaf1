package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.zzw;

/**
 * A font, on its own or as a view of a cell style's font. Equal by value.
 */
public final class ExcelFont
{
	private final zzw data;
	private final CellStyle owner;

	public ExcelFont()
	{
		this(new zzw(), null);
	}

	ExcelFont(zzw data, CellStyle owner)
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

	public zzw zzaInternal()
	{
		return data;
	}

	public String getName()
	{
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
		return data.zzhInternal().orElse(220);
	}

	public void setSize(int value)
	{
		data.size = value;
		changed();
	}

	public int getWeight()
	{
		return data.zzcInternal().orElse(400);
	}

	public void setWeight(int value)
	{
		data.weight = value;
		changed();
	}

	public boolean isItalic()
	{
		return data.zzeInternal().orElse(false);
	}

	public void setItalic(boolean value)
	{
		data.italic = value;
		changed();
	}

	public boolean isStrikeout()
	{
		return data.zzfInternal().orElse(false);
	}

	public void setStrikeout(boolean value)
	{
		data.strikeout = value;
		changed();
	}

	public UnderlineStyle getUnderlineStyle()
	{
		return data.zziInternal().orElse(UnderlineStyle.NONE);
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
		return data.zzgInternal().orElse(SpreadsheetColor.EMPTY);
	}

	public void setColor(SpreadsheetColor value)
	{
		data.color = value;
		changed();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof ExcelFont && ((ExcelFont)obj).data.equals(data);
	}

	@Override
	public int hashCode()
	{
		return data.hashCode();
	}
}
