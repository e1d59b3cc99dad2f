/*
 * Checks how the event bus queues events until delivery starts and how subscriptions per event
 * type come and go. Each test shares the bus and the list `seen` that its handlers append to.
 * Publishing before `enablePublishingAndFlushPending` must hold events back, and unsubscribing
 * must stop delivery only for that handler.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    private final List<Object> seen = new ArrayList<>();
    /**
     * The executor `Runnable::run` runs each handler at once on the publishing thread, so delivery
     * can be checked right after `publish` returns.
     */
    private final EventBus bus = new EventBus(Runnable::run);

    @Test
    public void eventsWaitInTheQueueUntilDeliveryStarts() {
        List<Runnable> onExecutor = new ArrayList<>();
        bus.subscribe(String.class, e -> seen.add(e.getPayload()));
        // This handler's executor only collects the delivery task in `onExecutor` and never runs
        // it, so the Integer event reaches `seen` only when the test runs the task itself.
        bus.subscribe(Integer.class, onExecutor::add, e -> seen.add(e.getPayload()));
        bus.publish(new Event<>(String.class, "queued"));
        bus.publish(new Event<>(Integer.class, 1));
        assertEquals(List.of(), seen);

        bus.enablePublishingAndFlushPending();
        // A second flush must not deliver the queued events again: "queued" appears once.
        bus.enablePublishingAndFlushPending();
        assertEquals(List.of("queued"), seen);
        assertEquals(1, onExecutor.size());
        // Running the collected task delivers 1, placing it after "queued" and before "direct" in
        // `seen`.
        onExecutor.get(0).run();
        bus.publish(new Event<>(String.class, "direct"));
        assertEquals(List.of("queued", 1, "direct"), seen);
    }

    @Test
    public void unsubscribingTheLastHandlerStopsDeliveryForItsType() {
        EventHandler<Object> first = e -> seen.add("first");
        EventHandler<Object> second = e -> seen.add("second");
        bus.subscribe(String.class, first);
        bus.subscribe(String.class, second);
        bus.enablePublishingAndFlushPending();

        bus.unsubscribe(String.class, first);
        bus.publish(new Event<>(String.class, "a"));
        bus.unsubscribe(String.class, second);
        // Removing a handler that is already gone is accepted without error.
        bus.unsubscribe(String.class, second);
        bus.publish(new Event<>(String.class, "b"));
        // "a" reached only `second`, and "b" reached no handler, so `seen` holds one entry.
        assertEquals(List.of("second"), seen);

        // After the type's last handler was removed, subscribing again restores delivery for
        // String events.
        bus.subscribe(String.class, first);
        bus.publish(new Event<>(String.class, "c"));
        assertEquals(List.of("second", "first"), seen);
    }
}
