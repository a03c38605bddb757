/*
 * Adds no behavior: fields, run and the order of notification are inherited unchanged, and only
 * the type differs.
 */
package com.apptimize;

/**
 * Tells each listener of a config found at start-up, then runs the callback.
 */
class ListenerPostCallback extends ListenerNotifyCallback {
    ListenerPostCallback(ListSnapshot<StateListener> listeners, BaseTask callback, BaseConfig config) {
        super(listeners, callback, config);
    }
}
