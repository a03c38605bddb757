/*
 * A task that, when run, calls onEnrolled on one listener with the stored test info, on whatever
 * thread runs the task.
 */
package com.apptimize;


class EnrollmentNotifier extends BaseTask {
    final ExperimentManager manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo info;

    EnrollmentNotifier(ExperimentManager manager, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo info) {
        this.manager = manager;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        listener.onEnrolled(info);
    }
}
