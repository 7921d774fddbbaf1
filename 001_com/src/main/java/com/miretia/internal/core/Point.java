/*
 * Immutable pair of double x and y coordinates, fixed at construction with no range checks.
 */
package com.miretia.internal.core;

/**
 * A point: x and y.
 */
public final class Point {

    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
