// Stand-in for Google Play services' Wear data layer: the events handed to a DataListener by the
// in-process link.
package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(DataEvent... events) {
        this.events = Collections.unmodifiableList(Arrays.asList(events));
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    @Override
    public String toString() {
        return "DataEventBuffer" + events;
    }
}
