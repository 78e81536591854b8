// Stand-in for com.google.android.gms.games.event.Event (play-services-games v1 is not served).
package com.google.android.gms.games.event;

public class Event {
    private final long value;

    public Event(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
