package com.firebase.client.snapshot;

import com.firebase.client.core.Path;

/**
 * A node of the data tree. A node's priority is itself a node: the empty node when there is none.
 */
public interface Node extends Comparable<Node> {
    Node getChild(Path path);

    boolean isEmpty();

    Node getPriority();

    boolean isLeafNode();

    Object getValue();

    String getPredecessorChildName(String childName, Node child);

    /**
     * Orders priorities: none first, then numbers, then other values by their text.
     */
    @Override
    default int compareTo(Node other) {
        int rank = priorityRank(this);
        int otherRank = priorityRank(other);
        if(rank != otherRank) {
            return Integer.compare(rank, otherRank);
        } else if(rank == 1) {
            return Double.compare(((Number)this.getValue()).doubleValue(), ((Number)other.getValue()).doubleValue());
        }
        return rank == 2 ? this.getValue().toString().compareTo(other.getValue().toString()) : 0;
    }

    private static int priorityRank(Node node) {
        return node.isEmpty() ? 0 : !node.isLeafNode() ? 3 : node.getValue() instanceof Number ? 1 : 2;
    }
}
