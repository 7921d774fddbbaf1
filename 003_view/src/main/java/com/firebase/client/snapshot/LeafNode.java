/*
 * Holds a single primitive value with its priority. It has no children, so any path below it is
 * empty and it never names a predecessor.
 */
package com.firebase.client.snapshot;

import com.firebase.client.core.Path;

/**
 * A primitive value (string, number or boolean) with its priority.
 */
public class LeafNode implements Node {
    private final Object value;
    private final Node priority;

    public LeafNode(Object value, Node priority) {
        this.value = value;
        this.priority = priority;
    }

    @Override
    public Node getChild(Path path) {
        // The root path returns the leaf itself; any segment at all leads below it.
        return path.iterator().hasNext() ? EmptyNode.Empty() : this;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Node getPriority() {
        return this.priority;
    }

    @Override
    public boolean isLeafNode() {
        return true;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String getPredecessorChildName(String childName, Node child) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Both value and priority must match, so a leaf whose priority alone changed is a
        // different node.
        return o instanceof LeafNode && this.value.equals(((LeafNode)o).value) && this.priority.equals(((LeafNode)o).priority);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }
}
