package com.miretia.spreadsheet.internal.zzc;

/**
 * Rich text held as a cell value.
 */
public class zze extends zzb {
}
