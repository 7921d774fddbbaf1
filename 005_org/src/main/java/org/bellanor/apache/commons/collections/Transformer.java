package org.bellanor.apache.commons.collections;

/**
 * Defines a functor interface implemented by classes that transform one
 * object into another.
 */
public interface Transformer {
    /**
     * Transforms the input Object (leaving it unchanged) into some output Object.
     *
     * @param input  the object to be transformed, should be left unchanged
     * @return a transformed object
     */
    Object transform(Object input);
}
