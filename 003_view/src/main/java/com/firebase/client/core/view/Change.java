/*
 * Carries one event to raise: its type, the node it concerns, and for child events the child's
 * name and the name of the sibling sorted before it. Type and node are fixed once built, while
 * both names can be set later and stay null when not given.
 */
package com.firebase.client.core.view;

import com.firebase.client.core.Constants;
import com.firebase.client.snapshot.Node;

/**
 * One event-worthy change: the node concerned, the child's name and the name of the child before it.
 */
public class Change {
    private final Constants.EventType eventType;
    private final Node snapshotNode;
    private String childName;
    private String prevName;

    /**
     * Suits VALUE events, which name neither a child nor a predecessor.
     */
    public Change(Constants.EventType eventType, Node snapshotNode) {
        this(eventType, snapshotNode, null, null);
    }

    /**
     * The previous name stays null, which ChildListenerContainer passes on to added, changed and
     * moved callbacks as having no predecessor.
     */
    public Change(Constants.EventType eventType, Node snapshotNode, String childName) {
        this(eventType, snapshotNode, childName, null);
    }

    public Change(Constants.EventType eventType, Node snapshotNode, String childName, String prevName) {
        this.eventType = eventType;
        this.snapshotNode = snapshotNode;
        this.childName = childName;
        this.prevName = prevName;
    }

    public Constants.EventType getEventType() {
        return this.eventType;
    }

    public Node getSnapshotNode() {
        return this.snapshotNode;
    }

    public String getChildName() {
        return this.childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getPrevName() {
        return this.prevName;
    }

    public void setPrevName(String prevName) {
        this.prevName = prevName;
    }
}
