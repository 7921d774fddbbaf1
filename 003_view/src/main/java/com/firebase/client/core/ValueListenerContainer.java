/*
 * Adapts a value listener: it answers only VALUE events and hands over a snapshot of the whole
 * queried location, built when the event is created.
 */
package com.firebase.client.core;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.firebase.client.core.view.Change;

public class ValueListenerContainer extends ListenerContainer {
    public ValueListenerContainer(ValueEventListener listener) {
        super(listener);
    }

    @Override
    public boolean respondsTo(Constants.EventType eventType) {
        return eventType == Constants.EventType.VALUE;
    }

    @Override
    public Runnable createEvent(Change change, Query query) {
        // Unlike child events, the reference is the query's own path, since the change's node
        // stands for the location itself.
        DataSnapshot snapshot = new DataSnapshot(new Firebase(query.getRepo(), query.getPath()), change.getSnapshotNode());
        return () -> ((ValueEventListener)this.listener).onDataChange(snapshot);
    }

    @Override
    public void fireCancelEvent() {
        ((ValueEventListener)this.listener).onCancelled();
    }
}
