package com.miretia.internal.core;

/**
 * A point: x and y.
 */
public final class zzi {

    private final double x;
    private final double y;

    public zzi(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double zzaInternal() {
        return x;
    }

    public double zzbInternal() {
        return y;
    }
}
