/*
 * A task that, when run, calls every observer of the manager with the current snapshot, the
 * previous snapshot and a change type, in the order the manager's observer collection gives.
 */
package com.apptimize;

/**
 * Tells the observers of a state manager that its snapshot changed.
 */
class SnapshotChangeTask extends BaseTask {
    final StateManager manager;
    final ExperimentSnapshot previous;
    final ExperimentSnapshot current;
    final ChangeSource source;

    SnapshotChangeTask(StateManager manager, ExperimentSnapshot previous, ExperimentSnapshot current,
            ChangeSource source) {
        this.manager = manager;
        this.previous = previous;
        this.current = current;
        this.source = source;
    }

    @Override
    public void run() {
        // This compares references, not equals: the same object on both sides yields IGNORED,
        // while two distinct but equal snapshots still count as CHANGED.
        ExperimentChangeType type = previous == current ? ExperimentChangeType.IGNORED : ExperimentChangeType.CHANGED;
        for (StateObserver observer : manager.observers) {
            observer.onItemChanged(current, previous, type);
        }
    }
}
