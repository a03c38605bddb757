/*
 * Collects, for a token, the results its predicate gives in the listener's context and stores them
 * on the manager.
 */
package com.apptimize;

/**
 * Stores for a token the experiments its predicate matches in the current context.
 */
class LifecycleHandler {
    final ExperimentManager2 manager;

    LifecycleHandler(ExperimentManager2 manager) {
        this.manager = manager;
    }

    void handle(String token, ExperimentPredicate predicate) {
        ContextSource source;
        // The listener is read under the manager's lock, but collecting and storing happen after
        // the lock is released.
        synchronized (manager) {
            source = manager.listener;
        }
        // While no listener is set, the call stores nothing for the token.
        if (source != null) {
            manager.putExperiment(token, ExperimentManager2.collectResults(predicate, source.getContext()));
        }
    }
}
