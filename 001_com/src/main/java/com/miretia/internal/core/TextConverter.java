package com.miretia.internal.core;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;

/**
 * Value to text conversion.
 */
public final class TextConverter
{
	/**
	 * Dates become "yyyy-MM-ddTHH:mm:ss"; other values their plain text, null stays null.
	 */
	public static String toText(Object value, Locale locale)
	{
		if (value instanceof Date)
		{
			value = DateConversions.toLocalDateTime((Date)value);
		}
		if (value instanceof LocalDateTime)
		{
			return Formatting.format((LocalDateTime)value, "yyyy-MM-dd'T'HH:mm:ss", locale);
		}
		return value == null ? null : String.valueOf(value);
	}
}
