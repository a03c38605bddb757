/*
 * Task that calls onReset on every observer of the manager, in iteration order.
 */
package com.apptimize;

class ResetTask extends BaseTask {
    final StateManager manager;

    ResetTask(StateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (StateObserver observer : manager.observers) {
            observer.onReset();
        }
    }
}
