package org.bellanor.apache.commons.collections;

import java.util.Collection;

/**
 * Defines a collection that is specifically designed for use in
 * producer/consumer situations.
 * <p>
 * The distinction between the {@link #remove} and {@link #get} methods is
 * that losing the reference to the {@link #remove} method loses the element,
 * whereas losing the reference to the {@link #get} method will still leave
 * the element in the buffer.
 */
public interface Buffer extends Collection {

    /**
     * Gets and removes the next object from the buffer.
     *
     * @return the next object in the buffer, which is also removed
     */
    Object remove();

    /**
     * Gets the next object from the buffer without removing it.
     *
     * @return the next object in the buffer
     */
    Object get();

}
