/*
 * Unchecked exception for spreadsheet errors, carrying only a message.
 */
package com.miretia.spreadsheet;

public class SpreadsheetException extends RuntimeException {
    public SpreadsheetException(String message) {
        super(message);
    }
}
