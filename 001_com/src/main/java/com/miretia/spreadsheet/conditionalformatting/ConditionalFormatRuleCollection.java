/*
 * Ordered list of conditional format rules, indexed from zero and iterated in insertion order.
 */
package com.miretia.spreadsheet.conditionalformatting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConditionalFormatRuleCollection implements Iterable<ConditionalFormatRule> {
    private final List<ConditionalFormatRule> rules = new ArrayList<>();

    public ConditionalFormatRuleCollection() {
    }

    /**
     * An index out of range throws IndexOutOfBoundsException from the backing ArrayList.
     */
    public ConditionalFormatRule get(int index) {
        return rules.get(index);
    }

    public int size() {
        return rules.size();
    }

    /**
     * Later rules move down by one index after a removal.
     */
    public void remove(int index) {
        rules.remove(index);
    }

    /**
     * Neither nulls nor repeats are rejected, so one rule can be added twice.
     */
    public void add(ConditionalFormatRule rule) {
        rules.add(rule);
    }

    @Override
    public Iterator<ConditionalFormatRule> iterator() {
        return rules.iterator();
    }
}
