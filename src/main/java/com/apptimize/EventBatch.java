/*
 * Holds a session's events as read-only views along with a timestamp.
 */
package com.apptimize;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The test events of a session: those matched to a test by id, and the rest.
 */
class EventBatch {
    private final Map<Long, ExperimentEvent> eventsById;
    private final List<ExperimentEvent> events;
    private final long timestamp;

    EventBatch(Map<Long, ExperimentEvent> eventsById, List<ExperimentEvent> events, long timestamp) {
        // The map is copied before wrapping, so later changes to the caller's map don't show; the
        // list is only wrapped, so changes to the caller's list do show.
        this.eventsById = Collections.unmodifiableMap(new HashMap<>(eventsById));
        this.events = Collections.unmodifiableList(events);
        this.timestamp = timestamp;
    }

    Collection<ExperimentEvent> getEvents() {
        return events;
    }

    Map<Long, ExperimentEvent> getEventsById() {
        return eventsById;
    }

    long getTimestamp() {
        return timestamp;
    }
}
