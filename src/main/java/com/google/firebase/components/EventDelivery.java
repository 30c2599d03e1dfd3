/*
 * Wraps one subscriber entry and one event in a Runnable, so that publish can hand each delivery
 * to that entry's executor. Running it calls EventBus.deliver, which passes the event to the
 * entry's handler; the entry's executor plays no part in run.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Delivers one event to one subscriber entry when run on that entry's executor.
 */
final class EventDelivery implements Runnable {
    private final Map.Entry<EventHandler<Object>, Executor> entry;
    private final Event<?> event;

    private EventDelivery(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        this.entry = entry;
        this.event = event;
    }

    static Runnable of(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        return new EventDelivery(entry, event);
    }

    @Override
    public void run() {
        EventBus.deliver(this.entry, this.event);
    }
}
