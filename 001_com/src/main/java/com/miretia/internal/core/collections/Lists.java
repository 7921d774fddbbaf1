package com.miretia.internal.core.collections;

import java.util.List;

/**
 * List helpers.
 */
public final class Lists {
    /** Removes count entries starting at index. */
    public static <T> void removeRange(List<T> list, int index, int count) {
        list.subList(index, index + count).clear();
    }
}
