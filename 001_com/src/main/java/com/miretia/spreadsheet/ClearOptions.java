/*
 * Three kinds of cell data, named content, comment and hyperlink.
 */
package com.miretia.spreadsheet;

public enum ClearOptions {
    CONTENT,
    COMMENT,
    HYPERLINK
}
