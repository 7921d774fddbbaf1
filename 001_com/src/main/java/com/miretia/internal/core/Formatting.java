/*
 * Formats integers with a %d pattern under the given locale, and date-times with a
 * DateTimeFormatter built per call from the pattern and locale.
 */
package com.miretia.internal.core;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Formatting helpers.
 */
public final class Formatting
{
	public static String format(int value, Locale locale)
	{
		return String.format(locale, "%d", value);
	}

	public static String format(LocalDateTime value, String pattern, Locale locale)
	{
		return DateTimeFormatter.ofPattern(pattern, locale).format(value);
	}
}
