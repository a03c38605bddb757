/*
 * A state listener for config start and stop events. On start it refreshes the held session info
 * and then runs the target task. On stop it only runs the target, and a null target is skipped in
 * both cases.
 */
package com.apptimize;

/**
 * Refreshes the session settings when a config starts.
 */
class SessionConditionSource implements StateListener {
    final ConfigHolder sessionInfo;

    SessionConditionSource(ConfigHolder sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    @Override
    public void onStarted(ConfigEntity config, BaseTask target) {
        sessionInfo.refresh();
        if (target != null) {
            target.run();
        }
    }

    @Override
    public void onStopped(ConfigEntity config, BaseTask target) {
        if (target != null) {
            target.run();
        }
    }
}
