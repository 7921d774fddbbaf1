package org.bellanor.apache.commons.collections;

import java.util.Iterator;

/**
 * Defines an iterator that operates over an ordered collection.
 * <p>
 * This iterator allows both forward and reverse iteration through the collection.
 */
public interface OrderedIterator extends Iterator {

    /**
     * Checks to see if there is a previous element that can be iterated to.
     *
     * @return <code>true</code> if the iterator has a previous element
     */
    boolean hasPrevious();

    /**
     * Gets the previous element from the iterator.
     *
     * @return the previous element in the iteration
     */
    Object previous();

}
