package com.miretia.spreadsheet.internal.zzf;

import org.bellanor.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The context of one .xls load: source workbook, palette and style converter.
 */
public final class zzv
{
	private final HSSFWorkbook workbook;
	private final zza palette;
	private final CellStyleConverter styleConverter;

	public zzv(HSSFWorkbook workbook)
	{
		this.workbook = workbook;
		palette = new zza(workbook);
		styleConverter = new CellStyleConverter(this);
	}

	/**
	 * Nothing sets this flag: loads stay within the licence limits.
	 */
	public boolean zzbInternal()
	{
		return false;
	}

	public CellStyleConverter zzcInternal()
	{
		return styleConverter;
	}

	public zza zzdInternal()
	{
		return palette;
	}

	public HSSFWorkbook zzeInternal()
	{
		return workbook;
	}
}
