/*
 * Runs the given task at once on the calling thread for both start and stop, ignoring the
 * ConfigEntity.
 */
package com.apptimize;

public class NoOpDispatcher implements StateListener {
    @Override
    public void onStarted(ConfigEntity configEntity, BaseTask task) {
        task.run();
    }

    @Override
    public void onStopped(ConfigEntity configEntity, BaseTask task) {
        task.run();
    }
}
