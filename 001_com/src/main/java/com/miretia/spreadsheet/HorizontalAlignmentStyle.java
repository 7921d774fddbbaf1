/*
 * Horizontal cell alignment choices, with GENERAL as the first constant.
 */
package com.miretia.spreadsheet;

public enum HorizontalAlignmentStyle
{
	GENERAL, LEFT, CENTER, RIGHT, FILL, JUSTIFY, CENTER_ACROSS, DISTRIBUTED
}
