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

        manager.adjustRunCount(-1);
    }

    @Override
    public void onForeground(Activity activity) {
        if (manager.isShutdown) {
            return;
        }

        manager.eventRecorder.resume();

        if (!manager.isOffline || AppUtils.isExplicitlyEnabled(activity)) {
            manager.refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        }

        manager.adjustRunCount(1);
    }

    @Override
    public void onReturnToForeground(Activity activity) {
        if (manager.isShutdown) {
            return;
        }

        manager.eventRecorder.resume();

        manager.adjustRunCount(1);
    }
}
