package com.miretia.spreadsheet.internal.zzf;

import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The context of one .xls load: source workbook, palette and style converter.
 */
public final class XlsLoadContext
{
	private final HSSFWorkbook workbook;
	private final ColorPalette palette;
	private final CellStyleConverter styleConverter;

	public XlsLoadContext(HSSFWorkbook workbook)
	{
		this.workbook = workbook;
		palette = new ColorPalette(workbook);
		styleConverter = new CellStyleConverter(this);
	}

	/**
	 * Nothing sets this flag: loads stay within the licence limits.
	 */
	public boolean zzbInternal()
	{
		return false;
	}

	public CellStyleConverter getStyleConverter()
	{
		return styleConverter;
	}

	public ColorPalette getPalette()
	{
		return palette;
	}

	public HSSFWorkbook getWorkbook()
	{
		return workbook;
	}
}
