/*
 * Parses trimmed text into integers or date-times; parseDateTime accepts only the
 * yyyy-MM-dd'T'HH:mm:ss shape and returns null for null or non-matching input.
 */
package com.miretia.internal.core;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/**
 * Parsing helpers.
 */
public final class Parsing {
    public static int parseInt(String value, Locale locale) {
        // Non-numeric text throws NumberFormatException, and null text throws from trim.
        return Integer.parseInt(value.trim());
    }

    public static LocalDateTime parseDateTime(String value, Locale locale) {
        try {
            return LocalDateTime.parse(value.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", locale));
        } catch (DateTimeParseException | NullPointerException e) {
            return null;
        }
    }
}
