/*
 * Holds an interior node of the data tree: an unmodifiable map of named children sorted once at
 * construction by priority, then name, plus the node's own priority. Path lookups walk through
 * nested children, and anything below a leaf or under a missing key comes back as the empty node.
 * The sorted order decides the key order of getValue's map and which sibling
 * getPredecessorChildName reports.
 */
package com.firebase.client.snapshot;

import com.firebase.client.core.Path;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node with named children, kept in NodeUtilities.nameAndPriorityCompare order.
 */
public class ChildrenNode implements Node {
    private final Map<String, Node> children;
    private final Node priority;

    public interface ChildVisitor {
        void visitChild(String name, Node child);
    }

    public ChildrenNode(Map<String, Node> children, Node priority) {
        LinkedHashMap<String, Node> sorted = new LinkedHashMap<String, Node>();
        // Children without priority sort first, then by priority; the LinkedHashMap keeps that
        // order for iteration.
        children.entrySet().stream().sorted((a, b) -> NodeUtilities.nameAndPriorityCompare(a.getKey(), a.getValue().getPriority(), b.getKey(), b.getValue().getPriority())).forEach(e -> sorted.put(e.getKey(), e.getValue()));
        this.children = Collections.unmodifiableMap(sorted);
        this.priority = priority;
    }

    @Override
    public Node getChild(Path path) {
        Node node = this;
        for(String key : path) {
            // Stepping below a leaf yields the empty node, so getChild of "/a/b" where a is a leaf
            // gives empty.
            if(node.isLeafNode()) {
                return EmptyNode.Empty();
            }
            // A missing key gives the empty node, and later steps stay empty, as it has no
            // children.
            node = ((ChildrenNode)node).children.getOrDefault(key, EmptyNode.Empty());
        }
        return node;
    }

    @Override
    public boolean isEmpty() {
        return this.children.isEmpty();
    }

    @Override
    public Node getPriority() {
        return this.priority;
    }

    @Override
    public boolean isLeafNode() {
        return false;
    }

    /**
     * The children as a map of plain values, or null when there are none.
     */
    @Override
    public Object getValue() {
        // An empty node therefore reports null rather than an empty map.
        if(this.children.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
        this.forEachChild((name, child) -> values.put(name, child.getValue()));
        return values;
    }

    @Override
    public String getPredecessorChildName(String childName, Node child) {
        String prevName = null;
        for(String name : this.children.keySet()) {
            // Stops at the first child sorting at or after the given one, so a present child is
            // never its own predecessor: with a, b, c and child c the answer is b; a child sorting
            // first gives null.
            if(NodeUtilities.nameAndPriorityCompare(name, this.children.get(name).getPriority(), childName, child.getPriority()) >= 0) {
                break;
            }
            prevName = name;
        }
        return prevName;
    }

    public Iterator<Map.Entry<String, Node>> getIterator() {
        return this.children.entrySet().iterator();
    }

    public void forEachChild(ChildVisitor visitor) {
        for(Map.Entry<String, Node> entry : this.children.entrySet()) {
            visitor.visitChild(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Priority takes part in equality, but hashCode uses only the children, which stays
        // consistent with it.
        return this == o || o instanceof ChildrenNode && this.children.equals(((ChildrenNode)o).children) && this.getPriority().equals(((ChildrenNode)o).getPriority());
    }

    @Override
    public int hashCode() {
        return this.children.hashCode();
    }
}
