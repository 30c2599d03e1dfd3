package com.google.firebase.a;

/**
 * An event: its type, by which the bus finds its handlers, and its payload.
 */
public class a<T> {
    private final Class<T> a;
    private final T b;

    public a(Class<T> type, T payload) {
        this.a = type;
        this.b = payload;
    }

    public Class<T> a() {
        return this.a;
    }

    public T b() {
        return this.b;
    }
}
