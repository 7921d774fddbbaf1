package org.bellanor.apache.commons.collections;

/**
 * Defines a functor interface implemented by classes that map an
 * object into a boolean value.
 */
public interface Predicate {

    /**
     * Use the specified parameter to perform a test that returns true or false.
     *
     * @param object  the object to evaluate, should not be changed
     * @return true or false
     */
    boolean evaluate(Object object);

}
