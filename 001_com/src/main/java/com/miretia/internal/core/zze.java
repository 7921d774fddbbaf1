package com.miretia.internal.core;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Date conversions in the system time zone.
 */
public final class zze
{
	public static LocalDateTime zzaInternal(Date value)
	{
		return LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault());
	}

	public static Date zzdInternal(LocalDateTime value)
	{
		return Date.from(value.atZone(ZoneId.systemDefault()).toInstant());
	}
}
