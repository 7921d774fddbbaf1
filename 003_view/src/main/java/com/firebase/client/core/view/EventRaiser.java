package com.firebase.client.core.view;

import com.firebase.client.core.Context;
import com.firebase.client.core.ListenerContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Delivers events on the context's event target, one batch at a time in list order.
 */
public class EventRaiser {
    private final Executor eventTarget;

    public EventRaiser(Context ctx) {
        this.eventTarget = ctx.getEventTarget();
    }

    public void raiseEvents(List<Runnable> events) {
        this.eventTarget.execute(() -> events.forEach(Runnable::run));
    }

    /**
     * The list is copied now, as the caller may change it before the events are delivered.
     */
    public void raiseCancelEvents(List<ListenerContainer> listeners) {
        List<ListenerContainer> copy = new ArrayList<ListenerContainer>(listeners);
        this.eventTarget.execute(() -> copy.forEach(ListenerContainer::fireCancelEvent));
    }
}
