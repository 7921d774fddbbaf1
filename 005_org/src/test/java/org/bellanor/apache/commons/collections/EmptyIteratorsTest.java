/*
 * Checks that the empty iterator singletons yield nothing both before and after reset, and that
 * their extra methods report boundary values. Also checks that remove on a chained iterator
 * reaches the map whose key set supplied the current element.
 */
package org.bellanor.apache.commons.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bellanor.apache.commons.collections.iterators.EmptyIterator;
import org.bellanor.apache.commons.collections.iterators.EmptyListIterator;
import org.bellanor.apache.commons.collections.iterators.EmptyMapIterator;
import org.bellanor.apache.commons.collections.iterators.EmptyOrderedIterator;
import org.bellanor.apache.commons.collections.iterators.EmptyOrderedMapIterator;
import org.junit.Test;

public class EmptyIteratorsTest {

    @Test
    public void emptyIteratorsHaveNothing() {
        for (Iterator<?> i : Arrays.<Iterator<?>> asList(EmptyIterator.INSTANCE, EmptyListIterator.INSTANCE,
                EmptyMapIterator.INSTANCE, EmptyOrderedIterator.INSTANCE, EmptyOrderedMapIterator.INSTANCE)) {
            assertFalse(i.hasNext());
            // next on an empty iterator must throw NoSuchElementException; fail runs only if it
            // returns instead.
            try {
                i.next();
                fail(i.toString());
            } catch (NoSuchElementException expected) {
            }
            ((ResettableIterator) i).reset();
            // The cast above assumes each of the five is resettable; after reset each one stays
            // empty.
            assertFalse(i.hasNext());
        }
        // With no elements the cursor sits at index 0, so the index before it is -1.
        assertEquals(-1, EmptyListIterator.INSTANCE.previousIndex());
        assertFalse(EmptyOrderedMapIterator.INSTANCE.hasPrevious());
        try {
            EmptyMapIterator.INSTANCE.getKey();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(EmptyIterator.INSTANCE, IteratorUtils.emptyIterator());
    }

    @Test
    public void chainedRemoveRemovesFromTheSourceMap() {
        // The maps are copied into HashMaps because maps from Map.of are immutable, and remove on
        // their key sets would throw.
        Map<String, Integer> a = new HashMap<String, Integer>(Map.of("a1", 1));
        Map<String, Integer> b = new HashMap<String, Integer>();
        Map<String, Integer> c = new HashMap<String, Integer>(Map.of("c1", 1, "c2", 2));
        List<Iterator<String>> keys = Arrays.asList(a.keySet().iterator(), b.keySet().iterator(), c.keySet().iterator());
        Iterator<?> i = IteratorUtils.chainedIterator(keys);
        while (i.hasNext()) {
            // Every key but c2 is removed, which means a1 from a and c1 from c, while the empty b
            // in the middle is passed over.
            if (!"c2".equals(i.next())) {
                i.remove();
            }
        }
        assertEquals(Map.of(), a);
        assertEquals(Map.of("c2", 2), c);
    }
}
