package com.miretia.spreadsheet;

/**
 * Border line styles; the ordinal is the BIFF8 border code.
 */
public enum LineStyle
{
	NONE, THIN, MEDIUM, DASHED, DOTTED, THICK, DOUBLE, HAIR, MEDIUM_DASHED, DASH_DOT,
	MEDIUM_DASH_DOT, DASH_DOT_DOT, MEDIUM_DASH_DOT_DOT, SLANTED_DASH_DOT;

	public int getValue()
	{
		return ordinal();
	}

	public static LineStyle forValue(int value)
	{
		return values()[value];
	}
}
