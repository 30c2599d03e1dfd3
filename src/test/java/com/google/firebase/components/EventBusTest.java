package com.google.firebase.components;

import com.google.firebase.a.a;
import com.google.firebase.a.b;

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
    final b<Object> handler = new b<Object>() {
        public void a(a<Object> event) {
            received.add(event.b());
        }
    };

    @Test
    public void eventsBeforeStartAreReplayedInOrderAfterIt() {
        o bus = new o(DIRECT);
        bus.a(String.class, DIRECT, handler);
        bus.a(new a<String>(String.class, "first"));
        bus.a(new a<String>(String.class, "second"));
        assertTrue(received.isEmpty());

        bus.a();
        assertEquals(Arrays.<Object>asList("first", "second"), received);
    }

    @Test
    public void afterStartEventsGoToTheHandlersExecutorAndUnhandledTypesAreDropped() {
        o bus = new o(DIRECT);
        bus.a();
        HeldExecutor executor = new HeldExecutor();
        bus.a(String.class, executor, handler);

        bus.a(new a<Integer>(Integer.class, 7));
        bus.a(new a<String>(String.class, "now"));
        assertTrue(received.isEmpty());
        assertEquals(1, executor.tasks.size());

        executor.run();
        assertEquals(Collections.<Object>singletonList("now"), received);
    }

    @Test
    public void subscribingAgainReplacesTheExecutor() {
        o bus = new o(DIRECT);
        bus.a();
        HeldExecutor first = new HeldExecutor();
        HeldExecutor second = new HeldExecutor();
        bus.a(String.class, first, handler);
        bus.a(String.class, second, handler);

        bus.a(new a<String>(String.class, "once"));
        assertEquals(0, first.tasks.size());
        second.run();
        assertEquals(Collections.<Object>singletonList("once"), received);
    }

    @Test
    public void twoArgumentSubscribeUsesTheDefaultExecutor() {
        HeldExecutor defaultExecutor = new HeldExecutor();
        o bus = new o(defaultExecutor);
        bus.a();
        bus.a(String.class, handler);

        bus.a(new a<String>(String.class, "default"));
        defaultExecutor.run();
        assertEquals(Collections.<Object>singletonList("default"), received);
    }

    @Test
    public void nullsAreRefused() {
        final o bus = new o(DIRECT);
        List<Runnable> calls = Arrays.<Runnable>asList(
                () -> bus.a(null, DIRECT, handler),
                () -> bus.a(String.class, DIRECT, null),
                () -> bus.a(String.class, null, handler),
                () -> bus.a((a<?>) null));
        for (Runnable call : calls) {
            try {
                call.run();
                fail("null accepted");
            } catch (NullPointerException expected) {
            }
        }
    }
}
