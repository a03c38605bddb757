/*
 * Reads the record stored under StateHolder's simple class name and wraps it in an
 * ExperimentSnapshot whose maps, sets and list are all empty.
 */
package com.apptimize;

import java.util.Collections;

/**
 * Builds the snapshot of a stored record: its config, with no test enrolled.
 */
final class SnapshotLoader {
    private SnapshotLoader() {
    }

    static ExperimentSnapshot load(SessionListener2 store, SdkContext context) {
        ConfigRecord record = StateHolder.read(store, StateHolder.class.getSimpleName(), context);
        // A missing record, or one whose JSON failed to parse (StateHolder.read logs that case),
        // yields null rather than an empty snapshot.
        if (record == null) {
            return null;
        }
        return new ExperimentSnapshot(record, Collections.<String, VariableValue>emptyMap(),
                Collections.<String, VariableValue>emptyMap(), Collections.<String, Long>emptyMap(),
                Collections.<Long>emptySet(), Collections.<String>emptySet(), Collections.<Flags>emptyList());
    }
}
