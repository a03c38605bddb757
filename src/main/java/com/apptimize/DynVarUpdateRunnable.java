/*
 * When run, copies the task's value into its dynVar's value field, reading both at that moment.
 */
package com.apptimize;

final class DynVarUpdateRunnable extends BaseTask {
    final DynVarUpdateTask task;

    DynVarUpdateRunnable(DynVarUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.dynVar.value = this.task.value;
    }
}
