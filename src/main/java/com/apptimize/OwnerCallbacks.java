/*
 * Forwards state notifications to an ExperimentManager. State changes go to onConfigUpdate, and a
 * reset schedules a flush before notifying that experiments were processed.
 */
package com.apptimize;

class OwnerCallbacks implements StateObserver {
    OwnerCallbacks(ExperimentManager experimentManager) {
        this.manager = experimentManager;
    }

    final ExperimentManager manager;

    @Override
    public void onStateChanged(boolean changed, EventBatch change) {
        this.manager.onConfigUpdate(changed, change);
    }

    @Override
    public void onReset() {
        this.manager.scheduleFlush();
        this.manager.notifyExperimentsProcessed();
    }

    @Override
    public void onItemChanged(ExperimentSnapshot item, ExperimentSnapshot oldExperiment, ExperimentChangeType state) {
        // A transition runs only for an item with no previous snapshot or one whose previous
        // config was active. It never runs for IGNORED changes.
        if ((oldExperiment == null || oldExperiment.getConfig().isActive()) && state != ExperimentChangeType.IGNORED) {
            this.manager.transitionState(oldExperiment, item);
        }
    }
}
