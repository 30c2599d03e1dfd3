package com.google.firebase.events;

import java.util.concurrent.Executor;

/**
 * Subscribes handlers per event type, on a given executor or the bus's default one.
 */
public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
