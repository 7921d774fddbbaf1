package com.firebase.client.core;

import com.firebase.client.utilities.LogWrapper;

import java.util.concurrent.Executor;

/**
 * The client's settings: where events are delivered and how components log.
 */
public class Context {
    private final Executor eventTarget;

    public Context(Executor eventTarget) {
        this.eventTarget = eventTarget;
    }

    public Executor getEventTarget() {
        return this.eventTarget;
    }

    public LogWrapper getLogger(String component) {
        return new LogWrapper(component);
    }
}
