/*
 * Names the kinds of events a view can raise to listeners.
 */
package com.firebase.client.core;

public class Constants {
    public enum EventType {
        CHILD_ADDED, CHILD_REMOVED, CHILD_CHANGED, CHILD_MOVED, VALUE
    }
}
