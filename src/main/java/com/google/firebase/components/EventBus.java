package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Keeps handlers per event type, each with the executor it runs on. Events published before
 * enablePublishingAndFlushPending() runs are held in pendingEvents and replayed later.
 */
class EventBus implements Subscriber, Publisher {
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque();
    private final Executor defaultExecutor;

    static void deliver(Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // A non-null pendingEvents means events are still queued.
            // enablePublishingAndFlushPending() sets it to null once, and from then on events are
            // delivered at once.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // The handler set is read under the lock, but executors run outside it, so the lock is not
        // held while handlers are dispatched.
        for (Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            entry.getValue().execute(EventDelivery.of(entry, event));
        }
    }

    private synchronized Set<Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> subscribers = this.handlerMap.get(event.getType());
        if (subscribers == null) {
            // An event whose type has no handlers is dropped.
            return Collections.emptySet();
        }
        // This is a live view of a ConcurrentHashMap, so iterating it while another thread
        // subscribes does not throw ConcurrentModificationException.
        return subscribers.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // Registering the same handler again replaces its executor instead of adding a second
        // entry.
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        // Falls back to the executor given to the constructor.
        subscribe(type, this.defaultExecutor, handler);
    }

    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> queue = null;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                // Nulling pendingEvents under the lock ends queuing. The held events are then
                // replayed in arrival order through publish(event), which now delivers them
                // directly.
                this.pendingEvents = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }
}
