package org.bellanor.apache.commons.collections;

import java.util.ListIterator;

/**
 * Defines a list iterator that can be reset back to an initial state.
 * <p>
 * This interface allows a list iterator to be repeatedly used.
 */
public interface ResettableListIterator extends ListIterator, ResettableIterator {
    /**
     * Resets the iterator back to the start.
     */
    void reset();
}
