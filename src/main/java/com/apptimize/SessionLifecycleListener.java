/*
 * Drives an ExperimentManager from app lifecycle events, and each handler does nothing once the
 * manager is shut down. Going to the background pauses event recording, flushes the event sender
 * and lowers the run count by one. Starting or coming to the foreground resumes recording and
 * raises the run count by one. Only a start refreshes experiments, and it skips this when offline
 * unless the activity is explicitly enabled.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;

class SessionLifecycleListener implements ActivityListener2 {
    final ExperimentManager manager;

    SessionLifecycleListener(ExperimentManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onAppBackgrounded() {
        if (manager.isShutdown) {
            return;
        }

        manager.eventRecorder.pause();
        manager.eventSender.flush();

        manager.adjustRunCount(-1);
    }

    @Override
    public void onAppStarted(Activity activity) {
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
    public void onAppForegrounded(Activity activity) {
        if (manager.isShutdown) {
            return;
        }

        manager.eventRecorder.resume();

        manager.adjustRunCount(1);
    }
}
