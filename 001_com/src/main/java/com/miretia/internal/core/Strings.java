/*
 * Null-tolerant string checks: null counts as empty, two nulls are equal, and startsWith is false
 * when either argument is null.
 */
package com.miretia.internal.core;

import java.util.Objects;

/**
 * String helpers.
 */
public final class Strings {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean areEqual(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean startsWith(String value, String prefix) {
        return value != null && prefix != null && value.startsWith(prefix);
    }
}
