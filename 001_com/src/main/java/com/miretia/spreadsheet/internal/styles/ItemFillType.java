/*
 * Kind of fill a FillData holds; null there means none.
 */
package com.miretia.spreadsheet.internal.styles;

public enum ItemFillType
{
	PATTERN, GRADIENT
}
