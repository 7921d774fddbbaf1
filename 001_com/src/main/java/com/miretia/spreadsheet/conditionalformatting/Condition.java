package com.miretia.spreadsheet.conditionalformatting;

public abstract class Condition {
    Condition() {
    }

    /** Copy for another rule. */
    abstract Condition copy();
}
