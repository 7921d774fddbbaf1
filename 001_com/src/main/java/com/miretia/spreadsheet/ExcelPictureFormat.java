package com.miretia.spreadsheet;

/**
 * Image formats of a picture.
 */
public enum ExcelPictureFormat {
    PNG,
    JPEG,
    GIF,
    BMP,
    TIFF,
    EMF,
    WMF
}
