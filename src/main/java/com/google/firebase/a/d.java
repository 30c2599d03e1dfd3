package com.google.firebase.a;

/**
 * Publishes events to the handlers of their type.
 */
public interface d {
    void a(a<?> event);
}
