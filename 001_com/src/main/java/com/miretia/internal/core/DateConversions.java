/*
 * Converts between Date instants and LocalDateTime wall-clock values through the system default
 * time zone, so results follow the JVM's zone setting.
 */
package com.miretia.internal.core;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Date conversions in the system time zone.
 */
public final class DateConversions
{
	public static LocalDateTime toLocalDateTime(Date value)
	{
		return LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault());
	}

	public static Date toDate(LocalDateTime value)
	{
		return Date.from(value.atZone(ZoneId.systemDefault()).toInstant());
	}
}
