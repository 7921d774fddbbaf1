package com.firebase.client.snapshot;

public class NodeUtilities {
    /**
     * Children sort by priority first, then by name.
     */
    public static int nameAndPriorityCompare(String key1, Node priority1, String key2, Node priority2) {
        int comp = priority1.compareTo(priority2);
        return comp != 0 ? comp : key1.compareTo(key2);
    }
}
