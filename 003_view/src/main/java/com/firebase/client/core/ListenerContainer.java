package com.firebase.client.core;

import com.firebase.client.Query;
import com.firebase.client.core.view.Change;

/**
 * Wraps a user listener for a view. Two containers are equal when they wrap equal listeners.
 */
public abstract class ListenerContainer {
    protected final Object listener;

    protected ListenerContainer(Object listener) {
        this.listener = listener;
    }

    public abstract boolean respondsTo(Constants.EventType eventType);

    /**
     * Returns the event that calls the listener back when it is run.
     */
    public abstract Runnable createEvent(Change change, Query query);

    public abstract void fireCancelEvent();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == this.getClass() && this.listener.equals(((ListenerContainer)o).listener);
    }

    @Override
    public int hashCode() {
        return this.listener.hashCode();
    }
}
