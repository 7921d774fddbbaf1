/*
 * Ways cell content can be aligned vertically within its cell.
 */
package com.miretia.spreadsheet;

public enum VerticalAlignmentStyle
{
	TOP, CENTER, BOTTOM, JUSTIFY, DISTRIBUTED
}
