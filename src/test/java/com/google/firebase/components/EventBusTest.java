/*
 * Tests EventBus through its package-private start method and two executors. DIRECT runs each
 * delivery at once, while HeldExecutor queues deliveries until the test runs them, which shows
 * whether publish dispatched and to which executor. A shared handler records payloads in received,
 * so each test checks both what arrived and in what order. The cases cover queuing before start,
 * dropping unhandled types, replacing an executor on re-subscription, the default executor and
 * refusal of nulls.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EventBusTest {
    /** An executor that holds its tasks until run() is called. */
    static class HeldExecutor implements Executor {
        final List<Runnable> tasks = new ArrayList<Runnable>();

        public void execute(Runnable task) {
            tasks.add(task);
        }

        /**
         * Runs the queued tasks in the order they were added, then empties the list so that a
         * second run repeats nothing.
         */
        void run() {
            for (Runnable task : tasks) task.run();
            tasks.clear();
        }
    }

    static final Executor DIRECT = new Executor() {
        public void execute(Runnable task) {
            task.run();
        }
    };

    final List<Object> received = new ArrayList<Object>();
    final EventHandler<Object> handler = new EventHandler<Object>() {
        public void handle(Event<Object> event) {
            received.add(event.getPayload());
        }
    };

    @Test
    public void eventsBeforeStartAreReplayedInOrderAfterIt() {
        EventBus bus = new EventBus(DIRECT);
        bus.subscribe(String.class, DIRECT, handler);
        bus.publish(new Event<String>(String.class, "first"));
        bus.publish(new Event<String>(String.class, "second"));
        // Before enablePublishingAndFlushPending the bus queues events, so the DIRECT handler has
        // seen nothing yet.
        assertTrue(received.isEmpty());

        bus.enablePublishingAndFlushPending();
        assertEquals(Arrays.<Object>asList("first", "second"), received);
    }

    @Test
    public void afterStartEventsGoToTheHandlersExecutorAndUnhandledTypesAreDropped() {
        EventBus bus = new EventBus(DIRECT);
        bus.enablePublishingAndFlushPending();
        HeldExecutor executor = new HeldExecutor();
        bus.subscribe(String.class, executor, handler);

        // No handler is registered for Integer, so that event creates no task; only the String
        // event reaches the executor, leaving exactly one task.
        bus.publish(new Event<Integer>(Integer.class, 7));
        bus.publish(new Event<String>(String.class, "now"));
        assertTrue(received.isEmpty());
        assertEquals(1, executor.tasks.size());

        executor.run();
        assertEquals(Collections.<Object>singletonList("now"), received);
    }

    @Test
    public void subscribingAgainReplacesTheExecutor() {
        EventBus bus = new EventBus(DIRECT);
        bus.enablePublishingAndFlushPending();
        HeldExecutor first = new HeldExecutor();
        HeldExecutor second = new HeldExecutor();
        bus.subscribe(String.class, first, handler);
        // The second subscribe overwrites the handler's executor in the map, so publishing queues
        // on second only and first stays empty.
        bus.subscribe(String.class, second, handler);

        bus.publish(new Event<String>(String.class, "once"));
        assertEquals(0, first.tasks.size());
        second.run();
        assertEquals(Collections.<Object>singletonList("once"), received);
    }

    @Test
    public void twoArgumentSubscribeUsesTheDefaultExecutor() {
        HeldExecutor defaultExecutor = new HeldExecutor();
        EventBus bus = new EventBus(defaultExecutor);
        bus.enablePublishingAndFlushPending();
        bus.subscribe(String.class, handler);

        bus.publish(new Event<String>(String.class, "default"));
        defaultExecutor.run();
        assertEquals(Collections.<Object>singletonList("default"), received);
    }

    @Test
    public void nullsAreRefused() {
        final EventBus bus = new EventBus(DIRECT);
        List<Runnable> calls = Arrays.<Runnable>asList(
                () -> bus.subscribe(null, DIRECT, handler),
                () -> bus.subscribe(String.class, DIRECT, null),
                () -> bus.subscribe(String.class, null, handler),
                () -> bus.publish((Event<?>) null));
        for (Runnable call : calls) {
            try {
                call.run();
                fail("null accepted");
            } catch (NullPointerException expected) {
            }
        }
    }
}
