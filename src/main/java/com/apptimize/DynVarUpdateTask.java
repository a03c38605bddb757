/*
 * Holds a variable and its new value; running it wraps this task in a DynVarUpdateRunnable and
 * queues that through TaskDispatcher, so the update itself happens on the dispatcher's queue.
 */
package com.apptimize;

final class DynVarUpdateTask extends BaseTask {
    final ApptimizeVar dynVar;
    final Object value;

    DynVarUpdateTask(ApptimizeVar dynVar, Object value) {
        this.dynVar = dynVar;
        this.value = value;
    }

    @Override public void run() {
        TaskDispatcher.enqueue(new DynVarUpdateRunnable(this));
    }
}
