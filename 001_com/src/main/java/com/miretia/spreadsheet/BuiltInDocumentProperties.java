/*
 * Names the standard document properties, from title to last-saved date.
 */
package com.miretia.spreadsheet;

public enum BuiltInDocumentProperties {
    TITLE,
    SUBJECT,
    AUTHOR,
    KEYWORDS,
    COMMENTS,
    LAST_SAVED_BY,
    APPLICATION,
    DATE_CONTENT_CREATED,
    DATE_LAST_PRINTED,
    DATE_LAST_SAVED
}
