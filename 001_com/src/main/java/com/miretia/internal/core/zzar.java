package com.miretia.internal.core;

/**
 * A value tagged with one of two cases.
 */
public final class zzar<T> {
    private final boolean first;
    private final T value;

    private zzar(boolean first, T value) {
        this.first = first;
        this.value = value;
    }

    public static <T> zzar<T> zzaInternal(T value) {
        return new zzar<>(true, value);
    }

    public static <T> zzar<T> zzbInternal(T value) {
        return new zzar<>(false, value);
    }

    /** True for the case made by zzaInternal. */
    public boolean zzcInternal() {
        return first;
    }

    public T zzdInternal() {
        return value;
    }
}
