// Stand-in for com.google.android.gms.games.event.EventBuffer (play-services-games v1 is not
// served): a data buffer over a list instead of a DataHolder.
package com.google.android.gms.games.event;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class EventBuffer extends AbstractDataBuffer<Event> {
    private final List<Event> events;

    public EventBuffer(List<Event> events) {
        super(null);
        this.events = events;
    }

    @Override
    public Event get(int position) {
        return events.get(position);
    }

    @Override
    public int getCount() {
        return events.size();
    }
}
