/*
 * Holds the cached node and listener list for one query and turns data changes into events for
 * those listeners. A subclass decides in filterChanges which incoming changes concern the query.
 * processChanges hands the survivors to raiseEventsForChanges, which builds one event per change
 * for each listener that responds to its type and passes the batch to the EventRaiser. addCallback
 * catches up a new listener from the cached node, and markComplete raises the first VALUE event.
 */
package com.firebase.client.core.view;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.Query;
import com.firebase.client.core.Constants;
import com.firebase.client.core.Context;
import com.firebase.client.core.ListenerContainer;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.utilities.LogWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class View {
    /**
     * Set by markComplete; until then new listeners get no VALUE event.
     */
    protected boolean complete = false;
    protected Query query;
    protected Node snapshotNode;
    private List<ListenerContainer> callbacks;
    private EventRaiser eventRaiser;
    private LogWrapper logger;

    public View(Query query, Node initialCache, Context ctx) {
        this.query = query;
        this.snapshotNode = initialCache;
        this.callbacks = new ArrayList<ListenerContainer>();
        this.eventRaiser = new EventRaiser(ctx);
        this.logger = ctx.getLogger("View");
    }

    public Query getQuery() {
        return this.query;
    }

    public QueryParams getParams() {
        return this.query.getParams();
    }

    public boolean isComplete() {
        return this.complete;
    }

    /**
     * Raises VALUE for all registered listeners only on the first call; later calls do nothing.
     */
    public void markComplete() {
        if(!this.complete) {
            this.complete = true;
            this.raiseEventsForChanges(Arrays.asList(new Change(Constants.EventType.VALUE, this.snapshotNode)));
        }

    }

    /**
     * Replays the cache to the new listener only: one CHILD_ADDED per child in order, then VALUE
     * if complete, each filtered by the types it responds to.
     */
    public void addCallback(ListenerContainer callback) {
        this.callbacks.add(callback);
        ArrayList<Runnable> events = new ArrayList<Runnable>();
        List<Change> generatedChanges = this.generateChangesForSnapshot(this.snapshotNode);
        if(this.complete) {
            generatedChanges.add(new Change(Constants.EventType.VALUE, this.snapshotNode));
        }

        for(int i = 0; i < generatedChanges.size(); ++i) {
            Change change = generatedChanges.get(i);
            if(callback.respondsTo(change.getEventType())) {
                events.add(callback.createEvent(change, this.query));
            }
        }

        this.eventRaiser.raiseEvents(events);
    }

    /**
     * Removes only the first equal listener; a null argument removes every listener.
     */
    public void removeCallback(ListenerContainer callback) {
        if(callback != null) {
            Iterator<ListenerContainer> i = this.callbacks.iterator();

            while(i.hasNext()) {
                ListenerContainer toRemove = i.next();
                if(toRemove.equals(callback)) {
                    i.remove();
                    break;
                }
            }
        } else {
            this.callbacks.clear();
        }

    }

    public boolean hasCallbacks() {
        return this.callbacks.size() > 0;
    }

    public void processChanges(Node snap, List<Change> changes) {
        List<Change> viewChanges = this.filterChanges(snap, changes);
        // A null result from filterChanges means nothing is raised.
        if(viewChanges != null) {
            this.raiseEventsForChanges(viewChanges);
        }

    }

    public void raiseCancelEvents() {
        this.eventRaiser.raiseCancelEvents(this.callbacks);
    }

    public Node getSnapshotNode() {
        return this.snapshotNode;
    }

    protected abstract List<Change> filterChanges(Node snap, List<Change> changes);

    private void raiseEventsForChanges(List<Change> changes) {
        ArrayList<Runnable> events = new ArrayList<Runnable>();

        // Events are gathered change by change, each going to every responding listener, and the
        // whole batch is raised at once.
        for(int i = 0; i < changes.size(); ++i) {
            Change change = changes.get(i);
            String tag = "EventType (" + change.getEventType() + ") ";
            // The reference and DataSnapshot serve only the debug tag: the query path, or the
            // child path when the change names a child.
            Firebase ref = new Firebase(this.query.getRepo(), this.query.getPath());
            String childKey = change.getChildName();
            if(childKey != null) {
                ref = new Firebase(this.query.getRepo(), this.query.getPath().child(childKey));
            }

            DataSnapshot snap = new DataSnapshot(ref, change.getSnapshotNode());
            // VALUE logs the value only for nodes without children; child events log the child
            // name.
            if(change.getEventType() == Constants.EventType.VALUE && !snap.hasChildren()) {
                tag = tag + " val (" + snap.getValue() + ")";
            } else if(change.getEventType() != Constants.EventType.VALUE) {
                tag = tag + snap.getName();
            }

            this.logger.debug(tag);

            for(int j = 0; j < this.callbacks.size(); ++j) {
                ListenerContainer callback = this.callbacks.get(j);
                if(callback.respondsTo(change.getEventType())) {
                    events.add(callback.createEvent(change, this.query));
                }
            }
        }

        this.eventRaiser.raiseEvents(events);
    }

    /**
     * Each CHILD_ADDED carries the name of the child visited just before it; the first child gets
     * a null previous name, and a leaf yields an empty list.
     */
    protected List<Change> generateChangesForSnapshot(Node snap) {
        final ArrayList<Change> changes = new ArrayList<Change>();
        if(!snap.isLeafNode()) {
            ((ChildrenNode)snap).forEachChild(new ChildrenNode.ChildVisitor() {
                private String prevName;

                @Override
                public void visitChild(String name, Node childSnapshot) {
                    Change change = new Change(Constants.EventType.CHILD_ADDED, childSnapshot);
                    change.setChildName(name);
                    change.setPrevName(this.prevName);
                    changes.add(change);
                    this.prevName = name;
                }
            });
        }

        return changes;
    }
}
