/*
 * Task that installs a received config record in the manager's current state and evaluates the
 * server config against it, then runs an optional follow-up task.
 */
package com.apptimize;

import java.util.Set;

/**
 * Keeps a new config and evaluates it, then runs the callback.
 */
class ConfigChangeCallback extends BaseTask {
    final StateManager manager;
    final int version;
    final ConfigRecord record;
    final ServerConfig config;
    final EventBatch events;
    final Set<Long> experimentIds;
    final ConditionContext context;
    final BaseTask callback;

    ConfigChangeCallback(StateManager manager, int version, ConfigRecord record, ServerConfig config,
            EventBatch events, Set<Long> experimentIds, ConditionContext context, BaseTask callback) {
        this.manager = manager;
        this.version = version;
        this.record = record;
        this.config = config;
        this.events = events;
        this.experimentIds = experimentIds;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Holding the manager's lock makes setting the record and evaluating the config a single
        // step for any other code that locks the manager, so that code never sees the new record
        // paired with the old evaluation.
        synchronized (manager) {
            manager.currentState.setRecord(record);
            manager.evaluateConfig(config, events, record, experimentIds, context);
        }
        // The follow-up runs after the lock is released, so it can block or call into the manager
        // without holding the manager's monitor.
        if (callback != null) {
            callback.run();
        }
    }
}
