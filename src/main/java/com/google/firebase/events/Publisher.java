package com.google.firebase.events;

/**
 * Publishes events to the handlers of their type.
 */
public interface Publisher {
    void publish(Event<?> event);
}
