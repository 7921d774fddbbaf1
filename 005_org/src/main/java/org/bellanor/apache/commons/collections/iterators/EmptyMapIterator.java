package org.bellanor.apache.commons.collections.iterators;

import org.bellanor.apache.commons.collections.MapIterator;
import org.bellanor.apache.commons.collections.ResettableIterator;

/**
 * Provides an implementation of an empty map iterator.
 */
public class EmptyMapIterator extends AbstractEmptyIterator implements MapIterator, ResettableIterator {

    /**
     * Singleton instance of the iterator.
     */
    public static final MapIterator INSTANCE = new EmptyMapIterator();

    /**
     * Constructor.
     */
    protected EmptyMapIterator() {
        // Protected; callers use INSTANCE, and every map iterator method comes from
        // AbstractEmptyIterator.
        super();
    }

}
