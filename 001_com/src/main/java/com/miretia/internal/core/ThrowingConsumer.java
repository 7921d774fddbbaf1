package com.miretia.internal.core;

/**
 * A consumer that may throw a checked exception.
 */
@FunctionalInterface
public interface ThrowingConsumer<T, E extends Exception> {
    void accept(T value) throws E;
}
