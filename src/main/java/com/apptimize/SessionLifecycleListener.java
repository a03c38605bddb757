package com.apptimize;

import android.app.Activity;

import java.util.Collections;

class SessionLifecycleListener implements ForegroundListener {
    final ExperimentManager manager;

    SessionLifecycleListener(ExperimentManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onBackground() {
        if (manager.isShutdown) {
            return;
        }

        manager.eventRecorder.pause();
        manager.eventSender.flush();

        ExperimentManager.updateRunCount(manager, -1);
    }

    @Override
    public void onForeground(Activity activity) {
        if (manager.isShutdown) {
            return;
        }

        manager.eventRecorder.resume();

        if (!manager.isOffline || AppUtils.isExplicitlyEnabled(activity)) {
            ExperimentManager.refreshExperimentsFor(manager, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        }

        ExperimentManager.updateRunCount(manager, 1);
    }

    @Override
    public void onReturnToForeground(Activity activity) {
        if (manager.isShutdown) {
            return;
        }

        manager.eventRecorder.resume();

        ExperimentManager.updateRunCount(manager, 1);
    }
}
