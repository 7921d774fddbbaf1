package com.miretia.spreadsheet.internal.openxml.preservation;

/**
 * Kind of a preserved drawing anchor.
 */
public enum DrawingType {
    UNDEFINED,
    CHART
}
