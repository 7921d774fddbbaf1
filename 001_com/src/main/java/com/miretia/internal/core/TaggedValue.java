package com.miretia.internal.core;

/**
 * A value tagged with one of two cases.
 */
public final class TaggedValue<T> {
    private final boolean first;
    private final T value;

    private TaggedValue(boolean first, T value) {
        this.first = first;
        this.value = value;
    }

    public static <T> TaggedValue<T> first(T value) {
        return new TaggedValue<>(true, value);
    }

    public static <T> TaggedValue<T> second(T value) {
        return new TaggedValue<>(false, value);
    }

    /** True for the case made by first. */
    public boolean isFirst() {
        return first;
    }

    public T getValue() {
        return value;
    }
}
