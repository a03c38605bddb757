/*
 * Task that runs a wrapped callback task inline when it runs, and does nothing if the callback is
 * null.
 */
package com.apptimize;

class NotifyCallback extends BaseTask {
    final StateManager manager;
    final BaseTask callback;

    NotifyCallback(StateManager manager, BaseTask callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.run();
        }
    }
}
