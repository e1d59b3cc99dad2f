package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/** A simple {@link Subscriber} and {@link Publisher} implementation. */
class EventBus implements Publisher, Subscriber {

    // A map of subscriber->executor for a given event type.
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
            new HashMap<>();

    // Events published before delivery starts; null once delivery has started.
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    /**
     * This is the default executor for handlers subscribed without one.
     */
    private final Executor defaultExecutor;

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    @Override
    public void publish(final Event<?> event) {
        // A null event fails here, before it can be queued.
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Until enablePublishingAndFlushPending() runs, events are only queued and never delivered.
            if (pendingEvents != null) {
                // Queued events keep publication order and are replayed in that order.
                pendingEvents.add(event);
                return;
            }
        }

        // Handlers run outside the lock, each on its own executor. The set is a live
        // ConcurrentHashMap view, so a concurrent subscribe or unsubscribe does not break this
        // iteration.
        for (final Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // Each handler gets its own task; the order among handlers follows map iteration, not
            // subscription order.
            entry.getValue().execute(() -> entry.getKey().handle(event));
        }
    }

    /**
     * A type with no handlers yields an empty set.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(
            Event<?> event) {
        // Lookup is by the exact event type, so a handler subscribed for a supertype gets no
        // events of a subtype.
        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = handlerMap.get(event.getType());

        if (handlers == null) {
            return Collections.emptySet();
        }

        return handlers.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(
            Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);

        // Subscribing the same handler again for a type replaces its executor instead of adding a
        // second entry.
        if (!handlerMap.containsKey(type)) {
            handlerMap.put(type, new ConcurrentHashMap<>());
        }
        // Unchecked cast; the map key still limits the handler to events of exactly this type.
        handlerMap.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        // Uses the executor given to the constructor.
        subscribe(type, defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (!handlerMap.containsKey(type)) {
            return;
        }

        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = handlerMap.get(type);
        // Removing a handler that was never subscribed leaves the map unchanged.
        handlers.remove(handler);
        // A type whose last handler is removed loses its map entry, so later lookups return the
        // empty set.
        if (handlers.isEmpty()) {
            handlerMap.remove(type);
        }
    }

    /**
     * Starts delivering events to the subscribers. Events published before this call are
     * delivered now.
     */
    final void enablePublishingAndFlushPending() {
        // The queue is swapped for null under the lock, so only the first call replays it and
        // later calls do nothing. Once pendingEvents is null, publish delivers directly, so events published
        // during the replay may arrive before queued ones.
        Queue<Event<?>> oldPendingEvents = null;
        synchronized (this) {
            if (pendingEvents != null) {
                oldPendingEvents = pendingEvents;
                pendingEvents = null;
            }
        }

        if (oldPendingEvents != null) {
            for (Event<?> event : oldPendingEvents) {
                // Replay goes through publish, so queued events reach the handlers subscribed now,
                // on their executors.
                publish(event);
            }
        }
    }
}
