/*
 * Observer of whole-state changes, of resets, and of one snapshot replaced by another with a
 * change type.
 */
package com.apptimize;

interface StateObserver {
    void onStateChanged(boolean changed, EventBatch change);

    void onReset();

    void onItemChanged(ExperimentSnapshot item, ExperimentSnapshot oldExperiment, ExperimentChangeType state);
}
