package com.miretia.spreadsheet.internal;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Predicate;

/**
 * Interval and sparse-list helpers.
 */
public final class Intervals {
    /** [start1, start1+length1) intersects [start2, start2+length2) without lying inside it. */
    public static boolean overlapsPartly(int start1, int length1, int start2, int length2) {
        return start1 < start2 + length2 && start2 < start1 + length1 && !liesInside(start1, length1, start2, length2);
    }

    /** [start1, start1+length1) lies inside [start2, start2+length2). */
    public static boolean liesInside(int start1, int length1, int start2, int length2) {
        return start1 >= start2 && start1 + length1 <= start2 + length2;
    }

    /** No entry at or after index. */
    public static <T> boolean hasNoEntries(List<T> list, int index) {
        return hasNoEntries(list, index, list.size() - index);
    }

    /** No entry in [index, index+count). */
    public static <T> boolean hasNoEntries(List<T> list, int index, int count) {
        for (int i = Math.max(index, 0); i < Math.min(index + count, list.size()); i++)
            if (list.get(i) != null)
                return false;
        return true;
    }

    /** Number of entries from start up to and including the last one in [start, start+count) failing predicate. */
    public static <T> int usedLength(List<T> list, int start, int count, Predicate<T> predicate) {
        for (int i = Math.min(start + count, list.size()) - 1; i >= start; i--)
            if (!predicate.test(list.get(i)))
                return i - start + 1;
        return 0;
    }

    /** Moves entries [index, index+count) of from into to; from keeps nulls there. */
    public static <T> void moveEntries(List<T> from, List<T> to, int index, int count) {
        for (int i = index; i < index + count; i++) {
            T item = i < from.size() ? from.get(i) : null;
            if (item == null && i >= to.size())
                continue;
            while (to.size() <= i)
                to.add(null);
            to.set(i, item);
            if (item != null)
                from.set(i, null);
        }
    }

    /** Sets the existing entries in [index, index+count) to null. */
    public static <T> void clearEntries(List<T> list, int index, int count) {
        for (int i = index; i < Math.min(index + count, list.size()); i++)
            list.set(i, null);
    }

    /** Excel serial date (1900 or 1904 system). */
    public static double toSerialDate(LocalDateTime value, boolean use1904) {
        LocalDateTime base = use1904 ? LocalDateTime.of(1904, 1, 1, 0, 0) : LocalDateTime.of(1899, 12, 30, 0, 0);
        double days = Duration.between(base, value).toMillis() / 86400000.0;
        // The 1900 system counts a non-existent 1900-02-29, so serials before March 1900 are one lower.
        if (!use1904 && days < 61)
            days -= 1;
        return days;
    }
}
