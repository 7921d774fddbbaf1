/*
 * Represents a tree location as a list of name segments parsed from a slash-separated string,
 * dropping empty pieces so "/a//b/" and "a/b" are equal. Paths compare, hash and print by their
 * segments, and the root prints as "/".
 */
package com.firebase.client.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A location in the data tree, such as "/users/ada". The root has no segments.
 */
public class Path implements Iterable<String> {
    private final List<String> segments;

    public Path(String path) {
        this.segments = new ArrayList<String>();
        // Splitting "/users/ada" gives "", "users" and "ada"; the empty piece is skipped, leaving
        // two segments.
        for(String segment : path.split("/")) {
            if(!segment.isEmpty()) {
                this.segments.add(segment);
            }
        }
    }

    private Path(List<String> segments) {
        this.segments = segments;
    }

    public Path child(String childKey) {
        List<String> childSegments = new ArrayList<String>(this.segments);
        // The key is parsed as a path itself, so child("x/y") adds two segments.
        childSegments.addAll(new Path(childKey).segments);
        return new Path(childSegments);
    }

    public Path getParent() {
        // The root has no parent and yields null.
        return this.segments.isEmpty() ? null : new Path(this.segments.subList(0, this.segments.size() - 1));
    }

    public String getBack() {
        return this.segments.isEmpty() ? null : this.segments.get(this.segments.size() - 1);
    }

    @Override
    public Iterator<String> iterator() {
        return this.segments.iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path && this.segments.equals(((Path)o).segments);
    }

    @Override
    public int hashCode() {
        return this.segments.hashCode();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", this.segments);
    }
}
