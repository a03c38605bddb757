package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// The tests the user is enrolled in: the phase and the time of each enrollment.
class EnrollmentStore {
    private final Map<Long, Long> enrollmentTimes = new HashMap<>();

    private final Map<Long, Integer> phases = new HashMap<>();

    // Returns true when the test is entered for the first time in this phase.
    synchronized boolean enroll(long testId, int phase) {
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
        return this.phases.containsKey(testId);
    }

    // Keeps only the tests that the snapshot still runs; with no snapshot yet, none run.
    synchronized void update(ExperimentSnapshot snapshot) {
        if (snapshot == null) {
            this.enrollmentTimes.clear();
            this.phases.clear();
            return;
        }
        this.enrollmentTimes.keySet().retainAll(snapshot.getExperimentIds());
        this.phases.keySet().retainAll(snapshot.getExperimentIds());
    }
}
