/*
 * A task that looks up a variable by the task's name in the running SDK's data manager. Only a
 * non-default value that is a String counts: participation is recorded and the value is stored in
 * the shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableFetchTask extends BaseTask {
    final StringVariableTask task;
    final AtomicReference<Object> result;

    StringVariableFetchTask(StringVariableTask task, AtomicReference<Object> result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        Apptimize running = Apptimize.instance;
        if (running == null) {
            return;
        }
        DataManager dataManager = running.core.getDataManager();
        VariableValue entry = dataManager.lookup(this.task.varName);
        // In every other case, including when no SDK instance exists, the reference keeps whatever
        // it held before.
        if (entry != null && !entry.isDefault() && entry.getValue() instanceof String) {
            dataManager.recordParticipation(this.task.varName);
            this.result.set(entry.getValue());
        }
    }
}
