/*
 * A task that, when run, tells one enrollment listener that a test was unenrolled. It passes the
 * test info and the reason it was built with.
 */
package com.apptimize;


class UnenrollmentNotifier extends BaseTask {
    final ExperimentManager manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo info;
    final Apptimize.UnenrollmentReason reason;

    UnenrollmentNotifier(ExperimentManager manager, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
        this.manager = manager;
        this.listener = listener;
        this.info = info;
        this.reason = reason;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes the task, with the values fixed at construction.
        listener.onUnenrolled(info, reason);
    }
}
