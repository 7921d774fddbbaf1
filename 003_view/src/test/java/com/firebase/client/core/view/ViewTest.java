/*
 * Exercises DefaultView with recording listeners: each callback appends a line to the log, and the
 * context's executor queues batches instead of running them. deliver then runs the queued batches
 * and reports how many were raised, so a test controls when events land. update passes the
 * differ's result for the view's path into processChanges, as a client would. The tests cover
 * first events for new listeners, leaf views, ordering across listeners, priority-only changes,
 * removal and cancellation.
 */
package com.firebase.client.core.view;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.ValueEventListener;
import com.firebase.client.core.ChildListenerContainer;
import com.firebase.client.core.Context;
import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;
import com.firebase.client.core.ValueListenerContainer;
import com.firebase.client.snapshot.Node;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.firebase.client.core.view.SnapshotDifferTest.NEW;
import static com.firebase.client.core.view.SnapshotDifferTest.OLD;
import static com.firebase.client.core.view.SnapshotDifferTest.leaf;
import static com.firebase.client.core.view.SnapshotDifferTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ViewTest {
    private final List<String> log = new ArrayList<String>();
    private final List<Runnable> batches = new ArrayList<Runnable>();
    /**
     * Using batches::add as the Executor only stores each raised batch; nothing runs until
     * deliver.
     */
    private final Context ctx = new Context(batches::add);

    /**
     * One class implements both listener interfaces, so the same object can sit in either
     * container; id prefixes each log line.
     */
    private class Rec implements ChildEventListener, ValueEventListener {
        private final String id;

        Rec(String id) {
            this.id = id;
        }

        public void onChildAdded(DataSnapshot s, String prev) {
            log.add(id + " added " + s.getName() + " " + prev);
        }

        public void onChildChanged(DataSnapshot s, String prev) {
            log.add(id + " changed " + s.getName() + " " + prev);
        }

        public void onChildRemoved(DataSnapshot s) {
            log.add(id + " removed " + s.getName());
        }

        public void onChildMoved(DataSnapshot s, String prev) {
            log.add(id + " moved " + s.getName() + " " + prev);
        }

        public void onDataChange(DataSnapshot s) {
            log.add(id + " value " + s.getValue());
        }

        public void onCancelled() {
            log.add(id + " cancelled");
        }
    }

    private View view(Node snap) {
        // The view's query sits at the root, the path update compares against.
        return new DefaultView(new Firebase(new Repo(), new Path("/")), snap, ctx);
    }

    /** Runs the queued batches and returns how many there were. */
    private int deliver() {
        int count = batches.size();
        batches.forEach(Runnable::run);
        batches.clear();
        return count;
    }

    /** The client joins the differ to the view listening at the diffed paths. */
    private void update(View view, Node left, Node right) {
        SnapshotDiffer.diff(left, right, new Path("/"), null, (path, node, changes) -> {
            // Only the root call reaches the view, as its query is at "/"; deeper calls are
            // dropped.
            if(path.equals(view.getQuery().getPath())) {
                view.processChanges(node, changes);
            }
        });
    }

    @Test
    public void newListenerAloneGetsCurrentState() {
        // a and b have no priority and sort by name; c's priority 1 puts it after them.
        View view = view(node("b", 2L, "a", 1L, "c", leaf(3L, 1L)));
        view.addCallback(new ValueListenerContainer(new Rec("old")));
        view.markComplete();
        deliver();
        log.clear();
        view.addCallback(new ChildListenerContainer(new Rec("child")));
        view.addCallback(new ValueListenerContainer(new Rec("value")));
        // Each new listener gets its own batch with only its own events; old hears nothing again.
        assertEquals(2, deliver());
        assertEquals(Arrays.asList("child added a null", "child added b a", "child added c b", "value value {a=1, b=2, c=3}"), log);
    }

    @Test
    public void leafViewGivesNoChildEventsAndValueOnceWhenComplete() {
        View view = view(leaf("hi", null));
        view.addCallback(new ChildListenerContainer(new Rec("child")));
        view.addCallback(new ValueListenerContainer(new Rec("value")));
        // A leaf gives child listeners no events, and the second markComplete raises no second
        // value.
        view.markComplete();
        view.markComplete();
        deliver();
        assertEquals(Arrays.asList("value value hi"), log);
    }

    @Test
    public void processChangesRaisesOneBatchInRegistrationOrder() {
        View view = view(OLD);
        view.markComplete();
        view.addCallback(new ChildListenerContainer(new Rec("c1")));
        view.addCallback(new ValueListenerContainer(new Rec("v")));
        view.addCallback(new ChildListenerContainer(new Rec("c2")));
        deliver();
        log.clear();
        update(view, OLD, NEW);
        assertEquals(1, deliver());
        // Each change reaches every child listener in registration order before the next change;
        // v, registered between them, hears last because VALUE is appended after the child
        // changes.
        assertEquals(Arrays.asList("c1 removed e", "c2 removed e", "c1 added d a", "c2 added d a", "c1 moved b c", "c2 moved b c",
                "c1 changed a null", "c2 changed a null", "v value {a={x=1, y=7, z=8}, d=6, c=C, b=B}"), log);
        // The view keeps the new snapshot for listeners added later.
        log.clear();
        // The expected order a, d, c, b follows NEW's priorities: none first, then 3, then 4.
        view.addCallback(new ChildListenerContainer(new Rec("late")));
        deliver();
        assertEquals(Arrays.asList("late added a null", "late added d a", "late added c d", "late added b c"), log);
    }

    @Test
    public void priorityOnlyChangeRaisesValueOnly() {
        Node left = leaf("v", 1L);
        View view = view(left);
        view.addCallback(new ChildListenerContainer(new Rec("c")));
        view.addCallback(new ValueListenerContainer(new Rec("v")));
        // Before markComplete this update raises nothing: the change list is null and no VALUE is
        // added yet.
        update(view, left, leaf("v", 2L));
        view.markComplete();
        // After completion the priority change raises VALUE only; the child listener hears
        // nothing, as no child changes are passed.
        update(view, left, leaf("v", 3L));
        deliver();
        // The first line comes from markComplete, the second from the last update.
        assertEquals(Arrays.asList("v value v", "v value v"), log);
    }

    @Test
    public void removeCallbackAndCancel() {
        View view = view(OLD);
        view.markComplete();
        Rec rec = new Rec("r");
        view.addCallback(new ChildListenerContainer(rec));
        view.addCallback(new ValueListenerContainer(rec));
        view.addCallback(new ChildListenerContainer(rec));
        // Containers are equal by wrapped listener, so removing one leaves a single child
        // registration, as the lone removed line below shows.
        view.removeCallback(new ChildListenerContainer(rec));
        deliver();
        log.clear();
        update(view, OLD, node("a", node("x", 1L, "y", 2L), "b", leaf("B", 2L), "c", leaf("C", 3L)));
        deliver();
        assertEquals(Arrays.asList("r removed e", "r value {a={x=1, y=2}, b=B, c=C}"), log);
        // Cancel events reach every listener even when the list changes before delivery.
        log.clear();
        view.raiseCancelEvents();
        // The view keeps no callbacks after this call, as the last assert checks.
        view.removeCallback(null);
        deliver();
        // One cancellation per remaining container: the value container and one child container,
        // both wrapping rec.
        assertEquals(Arrays.asList("r cancelled", "r cancelled"), log);
        assertFalse(view.hasCallbacks());
    }
}
