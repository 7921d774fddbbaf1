/*
 * Names the four sides of a cell border, in top, right, bottom, left order.
 */
package com.miretia.spreadsheet;

public enum IndividualBorder
{
	TOP, RIGHT, BOTTOM, LEFT
}
