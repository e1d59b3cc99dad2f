// Stand-in for Firebase's event publisher interface, which no reachable registry serves.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
