package com.miretia.spreadsheet;

public final class SpreadsheetInfo {
    /**
     * Whether the library is licensed. No key is made or accepted here, so it never is.
     */
    public static boolean zzbInternal() {
        return false;
    }
}
