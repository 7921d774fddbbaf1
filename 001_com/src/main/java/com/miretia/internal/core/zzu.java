package com.miretia.internal.core;

/**
 * A consumer that may throw a checked exception.
 */
@FunctionalInterface
public interface zzu<T, E extends Exception> {
    void zzaInternal(T value) throws E;
}
