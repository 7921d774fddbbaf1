package com.miretia.spreadsheet.conditionalformatting;

/**
 * Base of the conditions of a conditional format rule.
 */
public abstract class Condition {
    Condition() {
    }

    /** Copy for another rule. */
    abstract Condition zzaInternal();
}
