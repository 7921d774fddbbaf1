package com.miretia.internal.core;

import java.util.function.Consumer;

/**
 * Lambda adapters.
 */
public final class zzs {

    /** A Consumer that rethrows the checked exceptions of the given one unchanged. */
    public static <T> Consumer<T> zzaInternal(zzu<T, ?> consumer) {
        return value -> {
            try {
                consumer.zzaInternal(value);
            } catch (Exception e) {
                zzs.<RuntimeException>sneakyThrow(e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> void sneakyThrow(Exception e) throws E {
        throw (E) e;
    }
}
