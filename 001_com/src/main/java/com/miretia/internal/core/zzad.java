package com.miretia.internal.core;

/**
 * Holds a value handed back through a parameter.
 */
public final class zzad<T> {

    private T value;

    public T zzaInternal() {
        return value;
    }

    public void zzaInternal(T value) {
        this.value = value;
    }
}
