/*
 * Stores the running instance's value for the task's variable in a shared AtomicReference.
 * Apptimize.instance is read once into a local, so it cannot turn null between the check and the
 * use. With no instance, the reference keeps its old value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ObjectVariableFetchTask extends BaseTask {
    final ObjectVariableTask task;
    final AtomicReference<Object> result;

    ObjectVariableFetchTask(ObjectVariableTask task, AtomicReference<Object> result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        Apptimize running = Apptimize.instance;
        if (running != null) {
            this.result.set(running.core.getVariableValue(this.task.apptimizeVar));
        }
    }
}
