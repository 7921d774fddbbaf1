package com.firebase.client;

import com.firebase.client.snapshot.Node;

/**
 * The data at a reference's location.
 */
public class DataSnapshot {
    private final Firebase ref;
    private final Node node;

    public DataSnapshot(Firebase ref, Node node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean hasChildren() {
        return !this.node.isLeafNode() && !this.node.isEmpty();
    }

    /**
     * A string, number or boolean, a Map of the children's values, or null.
     */
    public Object getValue() {
        return this.node.getValue();
    }

    public String getName() {
        return this.ref.getPath().getBack();
    }
}
