/*
 * Holds one session's mutable state under the instance lock: a random id, a start time, the
 * enrolled test ids, named numeric values, and the time of the last change. The mutators move the
 * change time forward. snapshot packs the state into a SessionSnapshot stamped with that time, and
 * markSent keeps the stamp of the sent snapshot as the sync time, so the two times can be
 * compared. A static pending flag makes the next snapshot begin a fresh session first.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

// the current session: its id and start, the tests enrolled and the values tracked in it, and when it was last sent
class SessionState {
    /**
     * The flag is static, so all instances share it. The first snapshot call that sees it clears
     * it, so only one instance restarts for each markStarted.
     */
    private static volatile boolean newSessionPending;
    private final Map<String, Double> values = new HashMap<String, Double>();
    private final Set<Long> enrolledIds = new LinkedHashSet<Long>();
    private String sessionId;
    private Long startTime;
    private long changeTime;
    private long syncTime;

    SessionState() {
        start();
    }

    // the dashboard started a session: the next snapshot begins a new one
    static void markStarted() {
        newSessionPending = true;
    }

    /**
     * Runs only from the constructor or under the lock. It draws a new random id, stamps both the
     * start time and the change time with the current time, and drops all values and enrollments.
     */
    private void start() {
        sessionId = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
        values.clear();
        enrolledIds.clear();
        changeTime = startTime;
    }

    synchronized SessionSnapshot snapshot() {
        if (newSessionPending) {
            newSessionPending = false;
            start();
        }
        Map<Long, ExperimentEvent> byId = new HashMap<Long, ExperimentEvent>();
        for (Long id : enrolledIds) {
            // Each enrollment becomes an event keyed by its test id, with no name and a value of
            // 0.
            byId.put(id, new Value(id, null, 0));
        }
        List<ExperimentEvent> rest = new ArrayList<ExperimentEvent>();
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            // Tracked values are not keyed by id and carry test id -1; valuesToJson relies on
            // every entry in this list being a Value.
            rest.add(new Value(-1L, entry.getKey(), entry.getValue()));
        }
        return new SessionSnapshot(sessionId, startTime, byId, rest, changeTime);
    }

    synchronized long getSyncTime() {
        return syncTime;
    }

    synchronized void setValue(String name, double value) {
        values.put(name, value);
        changeTime = System.currentTimeMillis();
    }

    /**
     * Adds to the stored total, or starts from the given value when none is stored. For example, a
     * stored 2.5 plus 1.5 stores 4.0. The nested setValue call reuses the lock already held and
     * updates the change time.
     */
    synchronized void addValue(String name, double value) {
        Double old = values.get(name);
        setValue(name, old == null ? value : old + value);
    }

    synchronized void markEnrolled(long testId) {
        // add returns false for an id that is already enrolled, so a duplicate enrollment leaves
        // the change time as it was.
        if (enrolledIds.add(testId)) {
            changeTime = System.currentTimeMillis();
        }
    }

    synchronized void markSent(SessionSnapshot sent) {
        syncTime = sent.getTimestamp();
    }

    /**
     * Puts back an earlier id and start time without touching the values, the enrollments or the
     * change time.
     */
    synchronized void restore(String sessionId, Long startTime) {
        this.sessionId = sessionId;
        this.startTime = startTime;
    }

    synchronized void close() {
        values.clear();
        enrolledIds.clear();
    }

    // the values tracked in a snapshot's session, by name
    static JSONObject valuesToJson(SessionSnapshot snapshot) throws JSONException {
        JSONObject json = new JSONObject();
        for (ExperimentEvent event : snapshot.getEvents()) {
            json.put(((Value) event).name, ((Value) event).value);
        }
        return json;
    }

    // a test enrolled in the session (by id), or a value tracked in it (test id -1)
    static final class Value implements ExperimentEvent {
        final long testId;
        final String name;
        final double value;

        Value(long testId, String name, double value) {
            this.testId = testId;
            this.name = name;
            this.value = value;
        }

        @Override
        public long getTestId() {
            return testId;
        }
    }
}
