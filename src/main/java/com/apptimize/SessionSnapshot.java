/*
 * An EventBatch that also records the id and start time of the session it was taken from. The
 * events, their id map and the timestamp go to the superclass. The start time is a boxed Long, so
 * it may be null.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * The state of a session at one time: its id, start and events.
 */
class SessionSnapshot extends EventBatch {
    private final String sessionId;
    private final Long startTime;

    SessionSnapshot(String sessionId, Long startTime, Map<Long, ExperimentEvent> eventsById,
            List<ExperimentEvent> events, long timestamp) {
        super(eventsById, events, timestamp);
        this.sessionId = sessionId;
        this.startTime = startTime;
    }

    String getSessionId() {
        return sessionId;
    }

    Long getStartTime() {
        return startTime;
    }
}
