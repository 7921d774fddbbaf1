package com.miretia.spreadsheet.internal.zzc;

/**
 * Rich text held as a cell value.
 */
public class RichTextValue extends FormattedText {
}
