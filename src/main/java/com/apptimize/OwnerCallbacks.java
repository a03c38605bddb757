package com.apptimize;

class OwnerCallbacks implements ExperimentStateListener {
    OwnerCallbacks(ExperimentManager experimentManager) {
        this.manager = experimentManager;
    }

    final ExperimentManager manager;

    @Override
    public void onStateChanged(boolean changed, StateChange change) {
        ExperimentManager.access$100(this.manager, changed, change);
    }

    @Override
    public void onReset() {
        this.manager.scheduleFlush();
        this.manager.notifyExperimentsProcessed();
    }

    @Override
    public void onItemChanged(ExperimentSnapshot item, ExperimentSnapshot oldExperiment, ExperimentChangeType state) {
        if ((oldExperiment == null || oldExperiment.getConfig().isActive()) && state != ExperimentChangeType.IGNORED) {
            ExperimentManager.access$400(this.manager, item, oldExperiment);
        }
    }
}
