/*
 * Underline kinds for text: none, single, double and their accounting variants.
 */
package com.miretia.spreadsheet;

public enum UnderlineStyle
{
	NONE, SINGLE, DOUBLE, SINGLE_ACCOUNTING, DOUBLE_ACCOUNTING
}
