/*
 * Converts a length between units by scaling through each unit's per-inch factor.
 */
package com.miretia.spreadsheet;

public final class LengthUnitConverter {
    public static double convert(double value, LengthUnit from, LengthUnit to) {
        return from == to ? value : value * to.perInch / from.perInch;
    }
}
