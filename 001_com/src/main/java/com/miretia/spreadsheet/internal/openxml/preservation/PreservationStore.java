package com.miretia.spreadsheet.internal.openxml.preservation;

/**
 * Base of the stores that keep the XML a reader does not load.
 */
public abstract class PreservationStore {
}
