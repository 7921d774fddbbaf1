package com.miretia.internal.core.collections;

import com.miretia.internal.core.zza.ReferenceComparer;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Collection factories.
 */
public final class CollectionFactory {
    /** A map whose keys are compared by reference (the comparer ReferenceComparer). */
    public static <K> Map<K, Void> newMap(ReferenceComparer comparer, Class<K> keyType) {
        return new IdentityHashMap<>();
    }
}
