package com.miretia.internal.core;

/**
 * Holds a value handed back through a parameter.
 */
public final class Holder<T> {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
