/*
 * Records enrollments by test id in two maps that enroll and update always change together, so
 * both hold the same ids. Every method locks the store, and the getters return new collections.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The tests the user is enrolled in: the phase and the time of each enrollment.
class EnrollmentStore implements ConfigStore {
    private final Map<Long, Long> enrollmentTimes = new HashMap<>();

    private final Map<Long, Integer> phases = new HashMap<>();

    // Returns true when the test is entered for the first time in this phase.
    synchronized boolean enroll(long testId, int phase) {
        // A new phase replaces the old one and restarts the clock: enroll(7, 1) and then enroll(7,
        // 1) again return true and then false, and a later enroll(7, 2) returns true and records a
        // new time.
        Integer previous = this.phases.put(testId, phase);
        if (previous != null && previous == phase) {
            return false;
        }
        this.enrollmentTimes.put(testId, System.currentTimeMillis());
        return true;
    }

    synchronized Map<Long, Long> getEnrollmentTimes() {
        return new HashMap<>(this.enrollmentTimes);
    }

    synchronized boolean getParticipation(Long testId) {
        // True for any enrolled phase; the phase itself isn't checked.
        return this.phases.containsKey(testId);
    }

    // Keeps only the tests that the snapshot still runs; with no snapshot yet, none run.
    synchronized void update(ExperimentSnapshot snapshot) {
        if (snapshot == null) {
            this.enrollmentTimes.clear();
            this.phases.clear();
            return;
        }
        // retainAll on the key views removes the dropped tests from the maps themselves.
        this.enrollmentTimes.keySet().retainAll(snapshot.getExperimentIds());
        this.phases.keySet().retainAll(snapshot.getExperimentIds());
    }

    // The enrolled tests as the conditions read them: id, phase and time of enrollment.
    @Override
    public synchronized List<Map<String, Object>> getTests() {
        List<Map<String, Object>> tests = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : this.phases.entrySet()) {
            Map<String, Object> test = new HashMap<>();
            test.put("testId", entry.getKey());
            test.put("phase", entry.getValue());
            test.put("enrolledAt", this.enrollmentTimes.get(entry.getKey()));
            tests.add(test);
        }
        return tests;
    }
}
