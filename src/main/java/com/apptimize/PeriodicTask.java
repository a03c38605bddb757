/*
 * Wraps a task. Before running it, writes the current wall-clock time into scheduler.initialDelay
 * under the scheduler's lock, so the stamp marks the start of the run, not its end.
 */
package com.apptimize;

// One run of a periodic task; notes the time of the run for the scheduler.
class PeriodicTask extends BaseTask {
    final PeriodicScheduler scheduler;
    final BaseTask task;

    PeriodicTask(PeriodicScheduler scheduler, BaseTask task) {
        this.scheduler = scheduler;
        this.task = task;
    }

    @Override public void run() {
        synchronized (scheduler) {
            scheduler.initialDelay = System.currentTimeMillis();
        }
        task.run();
    }
}
