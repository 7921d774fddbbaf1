/*
 * Compares two versions of a data tree below a path and reports the differences to a DiffListener
 * as lists of Change events. The static diff builds an instance holding the listener and an
 * optional interest mask. It then recurses with diffRecursive and diffChildrenRecursive, which
 * merge-walk both child lists in sorted order. Finally propagateDiffUpward walks from the start
 * path to the root so each ancestor also hears about the change. When a child's callback fires, it
 * comes before its parent's, since a node reports only after its children are scanned.
 */
package com.firebase.client.core.view;

import com.firebase.client.core.Constants;
import com.firebase.client.core.Path;
import com.firebase.client.core.utilities.Tree;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.snapshot.NodeUtilities;
import com.firebase.client.utilities.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class SnapshotDiffer {
    /**
     * Optional interest tree: when null every subtree is scanned fully, otherwise a path whose
     * subtree in this mask is empty may stop at its first change.
     */
    private Tree diffMask;
    private DiffListener callback;

    public interface DiffListener {
        /**
         * Receives a path, the node from the new tree at that path, and the changes among its
         * children; changes is null when only the node's own priority differs.
         */
        void onDiff(Path path, Node node, List<Change> changes);
    }

    /**
     * Both inputs are full trees; only the part under rootPath is diffed, but the whole trees go
     * to propagateDiffUpward so ancestors can be read. queryRoot serves as the mask and may be
     * null.
     */
    public static void diff(Node left, Node right, Path rootPath, Tree queryRoot, DiffListener callback) {
        Node leftChild = left.getChild(rootPath);
        Node rightChild = right.getChild(rootPath);
        SnapshotDiffer differ = new SnapshotDiffer(queryRoot, callback);
        boolean changed = differ.diffRecursive(rootPath, leftChild, rightChild);
        // A priority difference counts only when the node exists in both trees.
        boolean priorityChanged = !leftChild.isEmpty() && !rightChild.isEmpty() && leftChild.getPriority().compareTo(rightChild.getPriority()) != 0;
        if(changed || priorityChanged) {
            differ.propagateDiffUpward(rootPath, left, right, changed, priorityChanged);
        }

    }

    private SnapshotDiffer(Tree diffMask, DiffListener callback) {
        this.diffMask = diffMask;
        this.callback = callback;
    }

    /**
     * Reports this node to the listener after its children, and returns whether its value differs.
     * A priority-only difference is reported with null changes but returns false, so callers treat
     * it as a move, not a content change.
     */
    private boolean diffRecursive(Path currentPath, Node left, Node right) {
        ArrayList<Change> changes = new ArrayList<Change>();
        boolean valueChanged;
        // Equal nodes skip the child scan entirely, so no descendant callbacks fire for them.
        if(left.equals(right)) {
            valueChanged = false;
        } else if(left.isLeafNode() && right.isLeafNode()) {
            valueChanged = !left.getValue().equals(right.getValue());
        } else if(left.isLeafNode()) {
            // A leaf has no children, so every child on the other side counts as added.
            this.diffChildrenRecursive(currentPath, EmptyNode.Empty(), (ChildrenNode)right, changes);
            valueChanged = true;
        } else if(right.isLeafNode()) {
            this.diffChildrenRecursive(currentPath, (ChildrenNode)left, EmptyNode.Empty(), changes);
            valueChanged = true;
        } else {
            valueChanged = this.diffChildrenRecursive(currentPath, (ChildrenNode)left, (ChildrenNode)right, changes);
        }

        if(valueChanged) {
            this.callback.onDiff(currentPath, right, changes);
        } else if(left.getPriority().compareTo(right.getPriority()) != 0) {
            this.callback.onDiff(currentPath, right, null);
        }

        return valueChanged;
    }

    /**
     * Sorts each child into removed, added, moved or changed, relying on both iterators yielding
     * children in the order compareChildren uses. A key seen on only one side so far is parked in
     * the added or removed list, with its index in a map. If that key later shows up on the other
     * side, it is paired as a move and its parked slot is set to null. Returns whether any child
     * differs.
     */
    private boolean diffChildrenRecursive(Path currentPath, ChildrenNode left, ChildrenNode right, List<Change> changes) {
        boolean allEventsReported = false;
        boolean changed = false;
        // Without interest in this subtree, the scan may stop as soon as a change is seen
        if(this.diffMask == null || !this.diffMask.subTree(currentPath).isEmpty()) {
            allEventsReported = true;
        }

        ArrayList<Entry<String, Node>> addedChildren = new ArrayList<Entry<String, Node>>();
        ArrayList<Entry<String, Node>> removedChildren = new ArrayList<Entry<String, Node>>();
        ArrayList<Pair<Entry<String, Node>, Entry<String, Node>>> movedChildren = new ArrayList<Pair<Entry<String, Node>, Entry<String, Node>>>();
        ArrayList<Entry<String, Node>> changedChildren = new ArrayList<Entry<String, Node>>();
        HashMap<String, Integer> addedChildMap = new HashMap<String, Integer>();
        HashMap<String, Integer> removedChildMap = new HashMap<String, Integer>();
        Iterator<Entry<String, Node>> leftIterator = left.getIterator();
        Iterator<Entry<String, Node>> rightIterator = right.getIterator();
        Entry<String, Node> leftNext = leftIterator.hasNext()?leftIterator.next():null;
        Entry<String, Node> rightNext = rightIterator.hasNext()?rightIterator.next():null;

        // Once a change is seen and allEventsReported is false, the loop exits and returns true
        // with the events unreported; otherwise it runs until both iterators are exhausted.
        do {
            // With both sides exhausted the parked lists are final, and changes are emitted in the
            // fixed order removed, added, moved, changed; null slots are children already paired
            // as moves.
            if(leftNext == null && rightNext == null) {
                int i;
                for(i = 0; i < removedChildren.size(); ++i) {
                    Entry<String, Node> nameAndRemovedNode = removedChildren.get(i);
                    if(nameAndRemovedNode != null) {
                        Path childPath = currentPath.child(nameAndRemovedNode.getKey());
                        // Diffing the removed child against an empty node gives its descendants
                        // their own callbacks before its CHILD_REMOVED is recorded.
                        this.diffRecursive(childPath, nameAndRemovedNode.getValue(), EmptyNode.Empty());
                        changes.add(new Change(Constants.EventType.CHILD_REMOVED, nameAndRemovedNode.getValue(), nameAndRemovedNode.getKey()));
                    }
                }

                for(i = 0; i < addedChildren.size(); ++i) {
                    Entry<String, Node> entry = addedChildren.get(i);
                    if(entry != null) {
                        Path childPath = currentPath.child(entry.getKey());
                        String prevChildName = right.getPredecessorChildName(entry.getKey(), entry.getValue());
                        this.diffRecursive(childPath, EmptyNode.Empty(), entry.getValue());
                        changes.add(new Change(Constants.EventType.CHILD_ADDED, entry.getValue(), entry.getKey(), prevChildName));
                    }
                }

                for(i = 0; i < movedChildren.size(); ++i) {
                    Pair<Entry<String, Node>, Entry<String, Node>> pair = movedChildren.get(i);
                    Entry<String, Node> first = pair.getFirst();
                    Entry<String, Node> second = pair.getSecond();
                    Path childPath = currentPath.child(second.getKey());
                    String prevName = right.getPredecessorChildName(second.getKey(), second.getValue());
                    changes.add(new Change(Constants.EventType.CHILD_MOVED, second.getValue(), second.getKey(), prevName));
                    // A moved child whose content also differs gets CHILD_CHANGED after its
                    // CHILD_MOVED, since changedChildren is read only after this loop.
                    if(this.diffRecursive(childPath, first.getValue(), second.getValue())) {
                        changedChildren.add(second);
                    }
                }

                for(i = 0; i < changedChildren.size(); ++i) {
                    Entry<String, Node> child = changedChildren.get(i);
                    String prevName = right.getPredecessorChildName(child.getKey(), child.getValue());
                    changes.add(new Change(Constants.EventType.CHILD_CHANGED, child.getValue(), child.getKey(), prevName));
                }

                return changed;
            }

            // Example with equal priorities, left a, b and right b, c. First a sorts before b and
            // is parked as removed, then b meets b and is diffed. The exhausted left side makes c
            // sort first, so c is parked as added. Result: CHILD_REMOVED a, then CHILD_ADDED c.
            int comp = this.compareChildren(leftNext, rightNext);
            int index;
            Path childPath;
            if(comp < 0) {
                assert leftNext != null;

                // The left child sorts first, so it is either a key already parked from the right,
                // meaning it changed position, or a child that is gone.
                if(addedChildMap.containsKey(leftNext.getKey())) {
                    index = addedChildMap.get(leftNext.getKey());
                    movedChildren.add(new Pair<Entry<String, Node>, Entry<String, Node>>(leftNext, addedChildren.get(index)));
                    addedChildren.set(index, null);
                } else {
                    removedChildMap.put(leftNext.getKey(), removedChildren.size());
                    removedChildren.add(leftNext);
                }

                changed = true;
                leftNext = leftIterator.hasNext()?leftIterator.next():null;
            } else if(comp > 0) {
                assert rightNext != null;

                if(removedChildMap.containsKey(rightNext.getKey())) {
                    index = removedChildMap.get(rightNext.getKey());
                    movedChildren.add(new Pair<Entry<String, Node>, Entry<String, Node>>(removedChildren.get(index), rightNext));
                    removedChildren.set(index, null);
                } else {
                    addedChildMap.put(rightNext.getKey(), addedChildren.size());
                    addedChildren.add(rightNext);
                }

                changed = true;
                rightNext = rightIterator.hasNext()?rightIterator.next():null;
            } else {
                assert rightNext != null;

                childPath = currentPath.child(rightNext.getKey());
                assert leftNext != null;

                boolean priorityChanged = leftNext.getValue().getPriority().compareTo(rightNext.getValue().getPriority()) != 0;
                // A child with a new priority is diffed once, with the moves
                if(!priorityChanged && this.diffRecursive(childPath, leftNext.getValue(), rightNext.getValue())) {
                    changedChildren.add(rightNext);
                    changed = true;
                }

                if(priorityChanged) {
                    movedChildren.add(new Pair(leftNext, rightNext));
                    changed = true;
                }

                leftNext = leftIterator.hasNext()?leftIterator.next():null;
                rightNext = rightIterator.hasNext()?rightIterator.next():null;
            }
        } while(allEventsReported || !changed);

        return true;
    }

    /**
     * A null, exhausted side sorts last so the other iterator drains. Equal keys compare as 0
     * whatever their priority, so a child met on both sides at once is matched even if its
     * priority differs.
     */
    private int compareChildren(Entry<String, Node> c0, Entry<String, Node> c1) {
        if(c0 == null) {
            return 1;
        } else if(c1 == null) {
            return -1;
        } else if(c0.getKey().equals(c1.getKey())) {
            return 0;
        } else {
            return NodeUtilities.nameAndPriorityCompare(c0.getKey(), c0.getValue().getPriority(), c1.getKey(), c1.getValue().getPriority());
        }
    }

    /**
     * Reports the change at currentPath to each ancestor up to the root as a single child change
     * of that ancestor, skipping ancestors whose mask subtree is empty; nodes are read from the
     * full left and right trees at each level.
     */
    private void propagateDiffUpward(Path currentPath, Node left, Node right, boolean valueDiff, boolean priorityDiff) {
        Path parent;
        for(boolean valueChanged = valueDiff; currentPath.getParent() != null; ) {
            Node prevNode = left.getChild(currentPath);
            Node childNode = right.getChild(currentPath);
            parent = currentPath.getParent();
            if(this.diffMask == null || !this.diffMask.subTree(parent).isEmpty()) {
                Node parentNode = right.getChild(parent);
                ArrayList<Change> changes = new ArrayList<Change>();
                String childName = currentPath.getBack();
                // An empty previous node means the child appeared and an empty new node means it
                // vanished. Otherwise the flags decide, with CHILD_MOVED placed before
                // CHILD_CHANGED.
                if(prevNode.isEmpty()) {
                    String prevChildName = parentNode.getPredecessorChildName(childName, childNode);
                    changes.add(new Change(Constants.EventType.CHILD_ADDED, childNode, childName, prevChildName));
                } else if(childNode.isEmpty()) {
                    changes.add(new Change(Constants.EventType.CHILD_REMOVED, prevNode, childName));
                } else {
                    String prevName = parentNode.getPredecessorChildName(childName, childNode);
                    if(priorityDiff) {
                        changes.add(new Change(Constants.EventType.CHILD_MOVED, childNode, childName, prevName));
                    }

                    if(valueChanged) {
                        changes.add(new Change(Constants.EventType.CHILD_CHANGED, childNode, childName, prevName));
                    }
                }

                this.callback.onDiff(parent, parentNode, changes);
            }

            // A priority move at one level is a content change for every ancestor
            if(priorityDiff) {
                valueChanged = true;
                priorityDiff = false;
            }

            currentPath = parent;
        }

    }
}
