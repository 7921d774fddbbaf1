/*
 * Lists the image formats a picture can have; each ExcelPicture records one.
 */
package com.miretia.spreadsheet;

public enum ExcelPictureFormat {
    PNG,
    JPEG,
    GIF,
    BMP,
    TIFF,
    EMF,
    WMF
}
