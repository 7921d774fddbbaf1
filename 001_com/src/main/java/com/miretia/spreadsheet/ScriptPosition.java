/*
 * Vertical text placement: normal baseline, raised superscript or lowered subscript.
 */
package com.miretia.spreadsheet;

public enum ScriptPosition
{
	NORMAL, SUPERSCRIPT, SUBSCRIPT
}
