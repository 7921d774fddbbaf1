/*
 * Singleton giving the fixed BIFF8 sheet size: 65536 rows by 256 columns.
 */
package com.miretia.spreadsheet;

/**
 * The limits of the XLS (BIFF8) format.
 */
public final class XlsSaveOptions {
    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    private static final XlsSaveOptions DEFAULT = new XlsSaveOptions();

    private XlsSaveOptions() {
    }

    public static XlsSaveOptions getDefault() {
        return DEFAULT;
    }

    public int getMaxRows() {
        return 65536;
    }

    public int getMaxColumns() {
        return 256;
    }
}
