package com.firebase.client.core.utilities;

import com.firebase.client.core.Path;

import java.util.HashMap;
import java.util.Map;

/**
 * Values stored by path. A tree is empty when no value is set at or below it.
 */
public class Tree<T> {
    private final Map<String, Tree<T>> children = new HashMap<String, Tree<T>>();
    private T value;

    public Tree<T> subTree(Path path) {
        Tree<T> tree = this;
        for(String key : path) {
            tree = tree.children.computeIfAbsent(key, k -> new Tree<T>());
        }
        return tree;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean isEmpty() {
        return this.value == null && this.children.values().stream().allMatch(Tree::isEmpty);
    }
}
