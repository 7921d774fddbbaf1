package com.miretia.spreadsheet;

/**
 * Units of LengthUnitConverter, each given by how many of it make one inch.
 */
public enum LengthUnit {
    EMU(914400),
    TWIP(1440),
    POINT(72),
    PIXEL(96),
    // One zero character is 7 pixels wide with the default font.
    ZERO_CHARACTER_WIDTH_256_TH_PART(96 * 256 / 7.0);

    final double perInch;

    LengthUnit(double perInch) {
        this.perInch = perInch;
    }
}
