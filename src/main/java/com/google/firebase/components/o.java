package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;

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
 * Keeps handlers per event type, each with the executor it runs on. Events published before a()
 * runs are held in b and replayed later.
 */
class o implements com.google.firebase.a.c, com.google.firebase.a.d {
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>> a = new HashMap();
    @GuardedBy("this")
    private Queue<com.google.firebase.a.a<?>> b = new ArrayDeque();
    private final Executor c;

    static void access$1000(Entry entry, com.google.firebase.a.a event) {
        ((com.google.firebase.a.b) entry.getKey()).a(event);
    }

    o(Executor executor) {
        this.c = executor;
    }

    public void a(com.google.firebase.a.a<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // A non-null b means events are still queued. a() sets it to null once, and from then
            // on events are delivered at once.
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // The handler set is read under the lock, but executors run outside it, so the lock is not
        // held while handlers are dispatched.
        for (Entry<com.google.firebase.a.b<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(p.a(entry, event));
        }
    }

    private synchronized Set<Entry<com.google.firebase.a.b<Object>, Executor>> b(com.google.firebase.a.a<?> event) {
        Map<com.google.firebase.a.b<Object>, Executor> subscribers = this.a.get(event.a());
        if (subscribers == null) {
            // An event whose type has no handlers is dropped.
            return Collections.emptySet();
        }
        // This is a live view of a ConcurrentHashMap, so iterating it while another thread
        // subscribes does not throw ConcurrentModificationException.
        return subscribers.entrySet();
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // Registering the same handler again replaces its executor instead of adding a second
        // entry.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }

    @Override
    public <T> void a(Class<T> type, com.google.firebase.a.b<? super T> handler) {
        // Falls back to the executor given to the constructor.
        a(type, this.c, handler);
    }

    final void a() {
        Queue<com.google.firebase.a.a<?>> queue = null;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                // Nulling b under the lock ends queuing. The held events are then replayed in
                // arrival order through a(event), which now delivers them directly.
                this.b = null;
            }
        }
        if (queue != null) {
            for (com.google.firebase.a.a<?> event : queue) {
                a(event);
            }
        }
    }
}
