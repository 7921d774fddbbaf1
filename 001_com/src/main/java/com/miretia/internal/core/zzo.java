package com.miretia.internal.core;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Formatting helpers.
 */
public final class zzo
{
	public static String zzaInternal(int value, Locale locale)
	{
		return String.format(locale, "%d", value);
	}

	public static String zzaInternal(LocalDateTime value, String pattern, Locale locale)
	{
		return DateTimeFormatter.ofPattern(pattern, locale).format(value);
	}
}
