/*
 * Adapts a child event listener to the listener container contract: it answers every event type
 * except VALUE, and turns each Change into a deferred callback. The callback carries a snapshot of
 * the changed child, built when the event is created rather than when it runs.
 */
package com.firebase.client.core;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.Query;
import com.firebase.client.core.view.Change;

public class ChildListenerContainer extends ListenerContainer {
    public ChildListenerContainer(ChildEventListener listener) {
        super(listener);
    }

    @Override
    public boolean respondsTo(Constants.EventType eventType) {
        return eventType != Constants.EventType.VALUE;
    }

    @Override
    public Runnable createEvent(Change change, Query query) {
        ChildEventListener listener = (ChildEventListener)this.listener;
        // The reference is the query path extended by the change's child name, so the listener
        // sees the child, not the queried location.
        DataSnapshot snapshot = new DataSnapshot(new Firebase(query.getRepo(), query.getPath().child(change.getChildName())), change.getSnapshotNode());
        String prevName = change.getPrevName();
        switch(change.getEventType()) {
            case CHILD_ADDED:
                return () -> listener.onChildAdded(snapshot, prevName);
            case CHILD_CHANGED:
                return () -> listener.onChildChanged(snapshot, prevName);
            case CHILD_MOVED:
                return () -> listener.onChildMoved(snapshot, prevName);
            // CHILD_REMOVED, the one child type not matched above, lands here, and its callback
            // takes no previous name.
            default:
                return () -> listener.onChildRemoved(snapshot);
        }
    }

    @Override
    public void fireCancelEvent() {
        ((ChildEventListener)this.listener).onCancelled();
    }
}
