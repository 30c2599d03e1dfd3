package com.google.firebase.a;

import java.util.concurrent.Executor;

/**
 * Subscribes handlers per event type, on a given executor or the bus's default one.
 */
public interface c {
    <T> void a(Class<T> type, Executor executor, b<? super T> handler);

    <T> void a(Class<T> type, b<? super T> handler);
}
