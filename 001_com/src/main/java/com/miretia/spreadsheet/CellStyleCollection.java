package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.styles.CellStyleData;

/**
 * The styles of a workbook. Style data is kept per element, so this only hands out the data an
 * element may store.
 */
public final class CellStyleCollection
{
	/**
	 * Returns the data to store on an element: a copy when copy is true.
	 */
	public CellStyleData getDataToStore(CellStyleData data, boolean copy)
	{
		return copy ? data.copy() : data;
	}
}
