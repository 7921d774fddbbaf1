package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.zzi;

/**
 * The styles of a workbook. Style data is kept per element, so this only hands out the data an
 * element may store.
 */
public final class CellStyleCollection
{
	/**
	 * Returns the data to store on an element: a copy when copy is true.
	 */
	public zzi zzaInternal(zzi data, boolean copy)
	{
		return copy ? data.zzaInternal() : data;
	}
}
