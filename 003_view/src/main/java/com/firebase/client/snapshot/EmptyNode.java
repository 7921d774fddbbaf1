package com.firebase.client.snapshot;

import java.util.Collections;

/**
 * The node without value or children. It is its own priority.
 */
public class EmptyNode extends ChildrenNode {
    private static final EmptyNode EMPTY = new EmptyNode();

    private EmptyNode() {
        super(Collections.emptyMap(), null);
    }

    public static EmptyNode Empty() {
        return EMPTY;
    }

    @Override
    public Node getPriority() {
        return this;
    }
}
