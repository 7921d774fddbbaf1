/*
 * Supplies a shared ordered map iterator with no elements; its behaviour comes from
 * AbstractEmptyIterator.
 */
package org.bellanor.apache.commons.collections.iterators;

import org.bellanor.apache.commons.collections.OrderedMapIterator;
import org.bellanor.apache.commons.collections.ResettableIterator;

/**
 * Provides an implementation of an empty ordered map iterator.
 */
public class EmptyOrderedMapIterator extends AbstractEmptyIterator
                             implements OrderedMapIterator, ResettableIterator {

    /**
     * Typed as OrderedMapIterator, though the same object also implements ResettableIterator and
     * can be cast to reset it.
     */
    public static final OrderedMapIterator INSTANCE = new EmptyOrderedMapIterator();

    protected EmptyOrderedMapIterator() {
        super();
    }

}
