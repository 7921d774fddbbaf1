/*
 * Immutable ARGB colour with a kind flag. fromArgb and fromHex give kind 1, and the shared EMPTY
 * constant has kind 0.
 */
package com.miretia.spreadsheet;

/**
 * An ARGB colour; EMPTY (kind 0) means no colour set (automatic).
 */
public final class SpreadsheetColor
{
	public static final SpreadsheetColor EMPTY = new SpreadsheetColor(0, 0);

	private final int kind;
	private final int argb;

	private SpreadsheetColor(int kind, int argb)
	{
		this.kind = kind;
		this.argb = argb;
	}

	public static SpreadsheetColor fromArgb(int argb)
	{
		return new SpreadsheetColor(1, argb);
	}

	/**
	 * Parses "RRGGBB" (opaque) or "AARRGGBB" hex text.
	 */
	public static SpreadsheetColor fromHex(String hex)
	{
		// parseLong accepts eight hex digits that would overflow an int. The cast keeps the low 32
		// bits, so "80FF0000" gives 0x80FF0000.
		int value = (int)Long.parseLong(hex, 16);
		// Six digits or fewer get full alpha, so "FF0000" becomes 0xFFFF0000.
		return fromArgb(hex.length() <= 6 ? 0xFF000000 | value : value);
	}

	public int toArgb()
	{
		return argb;
	}

	public int getKind()
	{
		return kind;
	}

	/**
	 * Kind is compared as well, so EMPTY never equals fromArgb(0).
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof SpreadsheetColor && ((SpreadsheetColor)obj).kind == kind
			&& ((SpreadsheetColor)obj).argb == argb;
	}

	@Override
	public int hashCode()
	{
		return kind * 31 + argb;
	}
}
