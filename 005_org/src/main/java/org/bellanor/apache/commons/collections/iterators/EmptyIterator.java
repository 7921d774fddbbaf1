package org.bellanor.apache.commons.collections.iterators;

import java.util.Iterator;

import org.bellanor.apache.commons.collections.ResettableIterator;

/**
 * Provides an implementation of an empty iterator.
 */
public class EmptyIterator extends AbstractEmptyIterator implements ResettableIterator {

    /**
     * Singleton instance of the iterator.
     */
    public static final ResettableIterator RESETTABLE_INSTANCE = new EmptyIterator();
    /**
     * Singleton used by the iterator.
     * Currently uses the same instance as RESETTABLE_INSTANCE.
     */
    public static final Iterator INSTANCE = RESETTABLE_INSTANCE;

    /**
     * Constructor.
     */
    protected EmptyIterator() {
        // Protected, so outside subclasses RESETTABLE_INSTANCE and INSTANCE are the only
        // instances; every iterator method is inherited from AbstractEmptyIterator.
        super();
    }

}
