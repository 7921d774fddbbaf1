/*
 * Immutable duration with its unit. toTimeoutMillis truncates, so 500 microseconds gives 0, and
 * TimeUnit caps an overflowing value at Long.MAX_VALUE.
 */
package com.fenrofen.rpc.util;

import java.util.concurrent.TimeUnit;

public class Timeout {
    private final long duration;
    private final TimeUnit unit;

    public Timeout( long duration, TimeUnit unit ) {
        this.duration = duration;
        this.unit = unit;
    }

    public long toTimeoutMillis() {
        return unit.toMillis( duration );
    }

    @Override
    public String toString() {
        return duration + " " + unit;
    }
}
