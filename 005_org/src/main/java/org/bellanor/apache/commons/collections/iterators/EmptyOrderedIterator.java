/*
 * Supplies a shared ordered iterator with no elements; its behaviour comes from
 * AbstractEmptyIterator.
 */
package org.bellanor.apache.commons.collections.iterators;

import org.bellanor.apache.commons.collections.OrderedIterator;
import org.bellanor.apache.commons.collections.ResettableIterator;

/**
 * Provides an implementation of an empty ordered iterator.
 */
public class EmptyOrderedIterator extends AbstractEmptyIterator
                                  implements OrderedIterator, ResettableIterator {
    /**
     * Typed as OrderedIterator, though the same object also implements ResettableIterator.
     */
    public static final OrderedIterator INSTANCE = new EmptyOrderedIterator();

    /**
     * Protected, so subclasses can still create instances.
     */
    protected EmptyOrderedIterator() {
        super();
    }

}
