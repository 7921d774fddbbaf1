package com.miretia.internal.openxml.io.packaging;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A package relationship: type, target and whether the target lies outside the package.
 */
public final class Relationship {

    private final String type;
    private final String target;
    private final boolean external;

    public Relationship(String type, String target, boolean external) {
        this.type = type;
        this.target = target;
        this.external = external;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public boolean isExternal() {
        return external;
    }

    /** The part name of the target, resolved against the source part; null for an external target. */
    public String getTargetPartName(String sourcePartName) {
        if (external || target == null) {
            return null;
        }
        String path = target.startsWith("/") ? target
                : sourcePartName.substring(0, sourcePartName.lastIndexOf('/') + 1) + target;
        Deque<String> segments = new ArrayDeque<>();
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                segments.pollLast();
            } else if (!segment.isEmpty() && !segment.equals(".")) {
                segments.addLast(segment);
            }
        }
        return "/" + String.join("/", segments);
    }
}
