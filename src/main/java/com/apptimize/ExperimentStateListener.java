/*
 * Link in a StateListener chain that clears the manager's experiments before passing the event on.
 * On start it passes a copy of the config's names to removeExperiments; on stop it passes an empty
 * set. The config and target then go to the next listener, and only when there is none does the
 * target task run here directly; a null target is skipped.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;

/**
 * Keeps the experiments of a token store in line with the configs that start and stop.
 */
class ExperimentStateListener implements StateListener {
    final ExperimentManager2 manager;
    final StateListener next;

    ExperimentStateListener(ExperimentManager2 manager, StateListener next) {
        this.manager = manager;
        this.next = next;
    }

    @Override
    public void onStarted(ConfigEntity config, BaseTask target) {
        manager.removeExperiments(new HashSet<>(config.getNames()));
        if (next != null) {
            next.onStarted(config, target);
        } else if (target != null) {
            target.run();
        }
    }

    @Override
    public void onStopped(ConfigEntity config, BaseTask target) {
        manager.removeExperiments(Collections.<String>emptySet());
        if (next != null) {
            next.onStopped(config, target);
        } else if (target != null) {
            target.run();
        }
    }
}
