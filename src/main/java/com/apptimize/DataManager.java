/*
 * Thin facade over the experiment manager for the library's public data calls. Reads take the
 * manager's current snapshot and return null or nothing when there is no snapshot. Writes,
 * tracking calls and listener registrations pass straight through to the manager. Pending events
 * are converted to plain maps, and the device id is fixed when the facade is constructed.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data side of the library's public calls: values, participation, events, attributes, ids and
 * listeners, all kept by the experiment manager.
 */
class DataManager {
    private final ExperimentManager experimentManager;

    private final String deviceId;

    DataManager(ExperimentManager experimentManager, String deviceId) {
        this.experimentManager = experimentManager;
        this.deviceId = deviceId;
    }

    /**
     * Variants take priority over overrides; for example, a key present in both returns the
     * variant's value. Returns null when there is no snapshot or the key is in neither map.
     */
    VariableValue lookup(String key) {
        ExperimentSnapshot state = this.experimentManager.getState();
        if (state == null) {
            return null;
        }
        VariableValue value = state.getVariantsByKey().get(key);
        return value != null ? value : state.getOverridesByKey().get(key);
    }

    void recordParticipation(String key) {
        ExperimentSnapshot state = this.experimentManager.getState();
        // The key is looked up in the snapshot's getTimestamps map, and the Long found there is
        // what gets enrolled. A missing snapshot or key does nothing.
        Long testId = state == null ? null : state.getTimestamps().get(key);
        if (testId != null) {
            this.experimentManager.enrollUser(testId);
        }
    }

    void trackEvent(String eventName) {
        this.experimentManager.trackEvent(eventName);
    }

    void trackMetric(String name, double value) {
        // trackMetric goes to trackValue, while logMetric below goes to trackValueAdd.
        this.experimentManager.trackValue(name, value);
    }

    void logMetric(String name, double value) {
        this.experimentManager.trackValueAdd(name, value);
    }

    void trackEventWithData(String eventName, EventOptions eventOptions, HashMap<String, Object> data) {
        // Only eventOptions.eventData is passed from the options.
        this.experimentManager.trackEventWithProperties(eventName, eventOptions.eventData, data);
    }

    void setAttributes(Map<String, Object> attributes) {
        this.experimentManager.setAttributes(attributes);
    }

    void setAttribute(AttributeScope scope, String name, Object value) {
        this.experimentManager.setAttribute(scope, name, value);
    }

    void setAttributesForScope(AttributeScope scope, Map<String, Object> attributes) {
        this.experimentManager.setAttributeMap(scope, attributes);
    }

    void clearAttributes(AttributeScope scope) {
        this.experimentManager.clearAttribute(scope);
    }

    Map<String, Object> getAttributes(AttributeScope scope) {
        return this.experimentManager.getAttributeGroup(scope);
    }

    Object getAttributeForScope(AttributeScope scope, String name) {
        return this.experimentManager.getAttribute(scope, name);
    }

    Map<String, ApptimizeTestInfo> getTestInfos() {
        return this.experimentManager.getTestInfos();
    }

    Map<Long, Map<String, Object>> getPendingEvents() {
        Map<Long, Map<String, Object>> events = new HashMap<>();
        // Converted to maps keyed by list position, so the keys run 0 to n-1 and describe order in
        // this call only; for example, three pending events give keys 0, 1 and 2.
        List<PropertyMap> pending = this.experimentManager.eventRecorder.getPendingEvents();
        for (int i = 0; i < pending.size(); i++) {
            events.put((long) i, JsonMaps.toMap(pending.get(i).toJson()));
        }
        return events;
    }

    void setUserId(String userId) {
        this.experimentManager.setUserId(userId);
    }

    String getUserId() {
        return this.experimentManager.getUserId();
    }

    String getDeviceId() {
        // Set once at construction and never changed.
        return this.deviceId;
    }

    void addExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        // The run, test-run and enrollment registrations go to the manager's setters; only
        // processed listeners also have a remove call here.
        this.experimentManager.setExperimentRunListener(listener);
    }

    void addTestRunListener(Apptimize.OnTestRunListener listener) {
        this.experimentManager.setTestRunListener(listener);
    }

    void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.experimentManager.setEnrollmentListener(listener);
    }

    void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentManager.addProcessedListener(listener);
    }

    void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentManager.removeProcessedListener(listener);
    }
}
