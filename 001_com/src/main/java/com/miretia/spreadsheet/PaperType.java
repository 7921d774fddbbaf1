/*
 * Paper sizes that can be chosen by name.
 */
package com.miretia.spreadsheet;

public enum PaperType {
    LETTER,
    LEGAL,
    EXECUTIVE,
    A3,
    A4,
    A5,
    B4,
    B5,
    PAPER_11x17,
    ENVELOPE_DL,
    ENVELOPE_C5
}
