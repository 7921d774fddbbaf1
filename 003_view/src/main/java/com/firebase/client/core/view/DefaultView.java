package com.firebase.client.core.view;

import com.firebase.client.Query;
import com.firebase.client.core.Constants;
import com.firebase.client.core.Context;
import com.firebase.client.snapshot.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a query without constraints: every change passes, followed by VALUE once complete.
 */
public class DefaultView extends View {
    public DefaultView(Query query, Node initialCache, Context ctx) {
        super(query, initialCache, ctx);
    }

    /**
     * A null change list comes from a priority-only change and yields no child events.
     */
    @Override
    protected List<Change> filterChanges(Node snap, List<Change> changes) {
        this.snapshotNode = snap;
        List<Change> viewChanges = changes == null ? new ArrayList<Change>() : new ArrayList<Change>(changes);
        if(this.complete) {
            viewChanges.add(new Change(Constants.EventType.VALUE, snap));
        }
        return viewChanges;
    }
}
