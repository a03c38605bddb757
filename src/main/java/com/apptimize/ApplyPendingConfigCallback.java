/*
 * A task that hands a stored config, its events, record, experiment ids and condition context to
 * the StateManager, then runs an optional follow-up task on the same thread.
 */
package com.apptimize;

import java.util.Set;

/**
 * Evaluates a stored config unless a newer one came meanwhile, then runs the callback.
 */
class ApplyPendingConfigCallback extends BaseTask {
    final StateManager manager;
    final BaseConfig config;
    final EventBatch events;
    final ConfigRecord record;
    final Set<Long> experimentIds;
    final ConditionContext context;
    final BaseTask callback;

    ApplyPendingConfigCallback(StateManager manager, BaseConfig config, EventBatch events, ConfigRecord record,
            Set<Long> experimentIds, ConditionContext context, BaseTask callback) {
        this.manager = manager;
        this.config = config;
        this.events = events;
        this.record = record;
        this.experimentIds = experimentIds;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The manager decides whether this config is still the newest; the follow-up runs after it
        // either way.
        manager.applyIfNewer(config, events, record, experimentIds, context);
        // A null callback means there is no follow-up.
        if (callback != null) {
            callback.run();
        }
    }
}
