package com.miretia.internal.core;

import java.util.Objects;

/**
 * String helpers.
 */
public final class zzaw {
    public static boolean zzaInternal(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean zzaInternal(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean zzcInternal(String value, String prefix) {
        return value != null && prefix != null && value.startsWith(prefix);
    }
}
