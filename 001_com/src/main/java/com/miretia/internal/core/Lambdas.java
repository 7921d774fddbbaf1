package com.miretia.internal.core;

import java.util.function.Consumer;

/**
 * Lambda adapters.
 */
public final class Lambdas {

    /** A Consumer that rethrows the checked exceptions of the given one unchanged. */
    public static <T> Consumer<T> unchecked(ThrowingConsumer<T, ?> consumer) {
        return value -> {
            try {
                consumer.accept(value);
            } catch (Exception e) {
                Lambdas.<RuntimeException>sneakyThrow(e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> void sneakyThrow(Exception e) throws E {
        throw (E) e;
    }
}
