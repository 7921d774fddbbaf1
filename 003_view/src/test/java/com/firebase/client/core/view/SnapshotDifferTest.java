/*
 * Checks the differ through the callbacks it makes: each call is logged as the path, then null or
 * the list of changes as type, child name and previous name. The expected logs show deeper paths
 * before their parents, no calls for equal trees, one change per ancestor of a diffed path, a mask
 * limiting the full scan, and children ordered by priority.
 */
package com.firebase.client.core.view;

import com.firebase.client.core.Path;
import com.firebase.client.core.utilities.Tree;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.LeafNode;
import com.firebase.client.snapshot.Node;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class SnapshotDifferTest {
    /**
     * A null priority means none and is stored as the empty node; any other priority becomes a
     * leaf without priority of its own.
     */
    static Node leaf(Object value, Object priority) {
        return new LeafNode(value, priority == null ? EmptyNode.Empty() : new LeafNode(priority, EmptyNode.Empty()));
    }

    /** Children from name/value pairs; a value that is not a Node becomes a leaf without priority. */
    static Node node(Object... nameValues) {
        Map<String, Node> children = new HashMap<String, Node>();
        // Arguments come in name and value pairs; the HashMap gives no order, so child order comes
        // only from ChildrenNode's sort.
        for(int i = 0; i < nameValues.length; i += 2) {
            Object value = nameValues[i + 1];
            children.put((String)nameValues[i], value instanceof Node ? (Node)value : leaf(value, null));
        }
        return new ChildrenNode(children, EmptyNode.Empty());
    }

    private static List<String> diff(Node left, Node right, String path, Tree mask) {
        List<String> calls = new ArrayList<String>();
        // A null list is logged as "null", the form a priority-only change takes, as with b below.
        SnapshotDiffer.diff(left, right, new Path(path), mask, (p, n, changes) -> calls.add(p + " " + (changes == null ? "null"
                : changes.stream().map(c -> c.getEventType() + " " + c.getChildName() + " " + c.getPrevName()).collect(Collectors.toList()))));
        return calls;
    }

    /**
     * From OLD to NEW, under a y changes and z is added, b's priority goes from 2 to 4 with the
     * same value, c stays, e is removed and d is added.
     */
    static final Node OLD = node("a", node("x", 1L, "y", 2L), "b", leaf("B", 2L), "c", leaf("C", 3L), "e", 5L);
    static final Node NEW = node("a", node("x", 1L, "y", 7L, "z", 8L), "b", leaf("B", 4L), "c", leaf("C", 3L), "d", 6L);

    @Test
    public void diffReportsEachChangedPathDeepestFirst() {
        // At the root, e is removed; d has no priority, so it sorts after a; b's priority 4 now
        // sorts after c's 3, so it moves behind c; and a changes because its contents did.
        assertEquals(Arrays.asList(
                "/a/y []", "/a/z []", "/a [CHILD_ADDED z y, CHILD_CHANGED y x]",
                "/e []", "/d []", "/b null",
                "/ [CHILD_REMOVED e null, CHILD_ADDED d a, CHILD_MOVED b c, CHILD_CHANGED a null]"),
                diff(OLD, NEW, "/", null));
        // a child that keeps its place but gets a new priority and value is diffed once
        assertEquals(Arrays.asList("/q []", "/ [CHILD_MOVED q null, CHILD_CHANGED q null]"),
                diff(node("q", leaf(1L, 1L)), node("q", leaf(2L, 3L)), "/", null));
    }

    @Test
    public void equalTreesReportNothing() {
        // Inner children given in another order sort the same way, so the trees are equal.
        assertEquals(Arrays.asList(), diff(OLD, node("a", node("y", 2L, "x", 1L), "b", leaf("B", 2L), "c", leaf("C", 3L), "e", 5L), "/", null));
    }

    @Test
    public void everyAncestorGetsOneChange() {
        // A priority move is a content change for the ancestors above the parent.
        Node left = node("p", node("q", leaf(1L, 1L), "r", leaf(2L, 2L)));
        Node right = node("p", node("q", leaf(1L, 3L), "r", leaf(2L, 2L)));
        // Diffing at /p/q, q's priority goes from 1 to 3 and now sorts after r's 2, so /p reports
        // q moved behind r.
        assertEquals(Arrays.asList("/p/q null", "/p [CHILD_MOVED q r]", "/ [CHILD_CHANGED p null]"), diff(left, right, "/p/q", null));
        // Removing r at /p/r leaves q alone under p, and the root again sees p changed.
        assertEquals(Arrays.asList("/p/r []", "/p [CHILD_REMOVED r null]", "/ [CHILD_CHANGED p null]"), diff(left, node("p", node("q", leaf(1L, 1L))), "/p/r", null));
        // Below a leaf there is nothing, so the path is added where the leaf was.
        assertEquals(Arrays.asList("/a/b []", "/a [CHILD_ADDED b null]", "/ [CHILD_CHANGED a null]"), diff(node("a", 1L), node("a", node("b", 2L)), "/a/b", null));
    }

    @Test
    public void leafReplacedByChildrenAddsThemAll() {
        // The new children are added in sorted order, m first with no predecessor, then n after m.
        assertEquals(Arrays.asList("/a/m []", "/a/n []", "/a [CHILD_ADDED m null, CHILD_ADDED n m]", "/ [CHILD_CHANGED a null]"),
                diff(node("a", 1L), node("a", node("n", 2L, "m", 3L)), "/", null));
    }

    @Test
    public void maskLimitsFullScanToItsSubtrees() {
        // The mask marks only /a for a full scan.
        Tree<Boolean> mask = new Tree<Boolean>();
        mask.subTree(new Path("/a")).setValue(true);
        Node left = node("a", node("x", 1L, "y", 2L), "b", node("x", 1L, "y", 2L));
        Node right = node("a", node("x", 3L, "y", 4L), "b", node("x", 3L, "y", 4L));
        // Inside the mask both children of a are reported; under b only x is called and b's own
        // list is empty, yet the root lists b as changed.
        assertEquals(Arrays.asList("/a/x []", "/a/y []", "/a [CHILD_CHANGED x null, CHILD_CHANGED y x]",
                "/b/x []", "/b []", "/ [CHILD_CHANGED a null, CHILD_CHANGED b a]"), diff(left, right, "/", mask));
        // Ancestors outside the mask are not told.
        assertEquals(Arrays.asList("/b/x []", "/ [CHILD_CHANGED b a]"), diff(left, node("a", node("x", 1L, "y", 2L), "b", node("x", 3L, "y", 2L)), "/b/x", mask));
    }

    @Test
    public void prioritiesOrderNoneThenNumbersThenStrings() {
        // Expected order: a and b with no priority by name, then 9 before 10 as numbers, then s
        // with a string priority.
        Node right = node("s", leaf(1L, "a"), "n10", leaf(1L, 10L), "n9", leaf(1L, 9L), "b", 1L, "a", 1L);
        // Diffing from the empty node adds every child; only the last call, at the root, is
        // checked.
        List<String> calls = diff(EmptyNode.Empty(), right, "/", null);
        assertEquals("/ [CHILD_ADDED a null, CHILD_ADDED b a, CHILD_ADDED n9 b, CHILD_ADDED n10 n9, CHILD_ADDED s n10]", calls.get(calls.size() - 1));
    }
}
