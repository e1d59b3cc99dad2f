// Stand-in for Firebase's event handler, which no reachable registry serves. The wildcard lets
// an EventHandler<Object> take any Event<?>, as the bus hands it on.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<? extends T> event);
}
