package com.google.firebase.components;

import com.google.firebase.a.a;
import com.google.firebase.a.b;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Delivers one event to one subscriber entry when run on that entry's executor.
 */
final class p implements Runnable {
    private final Map.Entry<b<Object>, Executor> a;
    private final a<?> b;

    private p(Map.Entry<b<Object>, Executor> entry, a<?> event) {
        this.a = entry;
        this.b = event;
    }

    static Runnable a(Map.Entry<b<Object>, Executor> entry, a<?> event) {
        return new p(entry, event);
    }

    @Override
    public void run() {
        o.access$1000(this.a, this.b);
    }
}
