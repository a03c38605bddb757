/*
 * Walks a snapshot of the listeners, so listeners added or removed meanwhile do not change this
 * run. Each listener gets its own new EmptyTask2 built with null. The callback runs last and may
 * be null, in which case it is skipped.
 */
package com.apptimize;

/**
 * Tells each listener that a config starts, then runs the callback.
 */
class ListenerNotifyCallback extends BaseTask {
    final ListSnapshot<StateListener> listeners;
    final BaseTask callback;
    final BaseConfig config;

    ListenerNotifyCallback(ListSnapshot<StateListener> listeners, BaseTask callback, BaseConfig config) {
        this.listeners = listeners;
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void run() {
        for (StateListener listener : listeners) {
            listener.onStarted(config, new EmptyTask2(null));
        }
        if (callback != null) {
            callback.run();
        }
    }
}
