package org.bellanor.apache.commons.collections;

/**
 * Marker interface to indicate than the implementing collection cannot
 * be modified.
 */
public interface Unmodifiable {
}
