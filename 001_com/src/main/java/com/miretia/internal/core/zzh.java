package com.miretia.internal.core;

/**
 * A size: width and height.
 */
public final class zzh {

    private final double width;
    private final double height;

    public zzh(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double zzaInternal() {
        return width;
    }

    public double zzbInternal() {
        return height;
    }
}
