package org.bellanor.apache.commons.collections.iterators;

import java.util.ListIterator;

import org.bellanor.apache.commons.collections.ResettableListIterator;

/**
 * Provides an implementation of an empty list iterator.
 */
public class EmptyListIterator extends AbstractEmptyIterator implements ResettableListIterator {

    /**
     * Singleton instance of the iterator.
     */
    public static final ResettableListIterator RESETTABLE_INSTANCE = new EmptyListIterator();
    /**
     * Singleton used by the iterator.
     * Currently uses the same instance as RESETTABLE_INSTANCE.
     */
    public static final ListIterator INSTANCE = RESETTABLE_INSTANCE;

    /**
     * Constructor.
     */
    protected EmptyListIterator() {
        // Protected, so outside subclasses the shared RESETTABLE_INSTANCE is the only instance;
        // INSTANCE refers to that same object, and all behaviour is inherited.
        super();
    }

}
