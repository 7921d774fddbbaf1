/*
 * Reads and writes the formatting fields of a CellStyleData held by reference, not copied. Getters
 * substitute defaults for unset fields: Normal, General, locked, general and bottom alignment, and
 * zero indent and rotation. Each setter writes its field and then calls changed(), which hands the
 * whole data to the owner consumer. The font, border and fill views are given this style as their
 * owner.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.StyleAlignmentPresence;
import com.miretia.spreadsheet.internal.styles.CellStyleData;

import java.util.function.Consumer;

/**
 * A view over style data. Setters change the data in place and report it to the owner, if any.
 */
public final class CellStyle
{
	/**
	 * A shared default-constructed instance; isDefault compares against it with equals, so
	 * changing it would change which styles count as default.
	 */
	private static final CellStyleData DEFAULT = new CellStyleData();

	private final CellStyleData data;
	private final Consumer<CellStyleData> owner;

	public CellStyle(CellStyleData data, Consumer<CellStyleData> owner)
	{
		this.data = data;
		this.owner = owner;
	}

	/**
	 * With a null owner the setters only change the data and notify no one.
	 */
	void changed()
	{
		if (owner != null)
		{
			owner.accept(data);
		}
	}

	public CellStyleData getData()
	{
		return data;
	}

	public StyleAlignmentPresence getAlignmentData()
	{
		return data.alignment;
	}

	public boolean isDefault()
	{
		return data.equals(DEFAULT);
	}

	public String getName()
	{
		return data.name != null ? data.name : "Normal";
	}

	public String getNumberFormat()
	{
		return data.numberFormat != null ? data.numberFormat : "General";
	}

	public void setNumberFormat(String value)
	{
		data.numberFormat = value;
		changed();
	}

	public boolean isLocked()
	{
		// An unset locked flag reads as locked; only an explicit false unlocks.
		return data.locked == null || data.locked;
	}

	public void setLocked(boolean value)
	{
		data.locked = value;
		changed();
	}

	public boolean getQuotePrefix()
	{
		return data.quotePrefix != null && data.quotePrefix;
	}

	public void setQuotePrefix(boolean value)
	{
		data.quotePrefix = value;
		changed();
	}

	public HorizontalAlignmentStyle getHorizontalAlignment()
	{
		return data.alignment.getHorizontal().orElse(HorizontalAlignmentStyle.GENERAL);
	}

	public void setHorizontalAlignment(HorizontalAlignmentStyle value)
	{
		data.alignment.horizontal = value;
		changed();
	}

	public VerticalAlignmentStyle getVerticalAlignment()
	{
		return data.alignment.getVertical().orElse(VerticalAlignmentStyle.BOTTOM);
	}

	public void setVerticalAlignment(VerticalAlignmentStyle value)
	{
		data.alignment.vertical = value;
		changed();
	}

	public int getIndent()
	{
		return data.alignment.getIndent().orElse(0);
	}

	public void setIndent(int value)
	{
		data.alignment.indent = value;
		changed();
	}

	public int getRotation()
	{
		return data.alignment.getRotation().orElse(0);
	}

	public void setRotation(int value)
	{
		data.alignment.rotation = value;
		changed();
	}

	public boolean isShrinkToFit()
	{
		return data.alignment.getShrinkToFit().orElse(false);
	}

	public void setShrinkToFit(boolean value)
	{
		data.alignment.shrinkToFit = value;
		changed();
	}

	public boolean isTextVertical()
	{
		return data.alignment.textVertical != null && data.alignment.textVertical;
	}

	public void setTextVertical(boolean value)
	{
		data.alignment.textVertical = value;
		changed();
	}

	public boolean isWrapText()
	{
		return data.alignment.wrapText != null && data.alignment.wrapText;
	}

	public void setWrapText(boolean value)
	{
		data.alignment.wrapText = value;
		changed();
	}

	public ExcelFont getFont()
	{
		return new ExcelFont(data.font, this);
	}

	public void setFont(ExcelFont value)
	{
		// Copies the given font's data into this style's existing font object in place, then
		// notifies the owner once.
		data.font.copyFrom(value.getData());
		changed();
	}

	public CellBorders getBorders()
	{
		return new CellBorders(this);
	}

	public ExcelFillPattern getFillPattern()
	{
		return new ExcelFillPattern(this);
	}
}
