/*
 * Each enrollment and unenrollment callback passes straight to the held manager, and the
 * unenrollment reason is forwarded unchanged.
 */
package com.apptimize;

/**
 * Forwards enrollment callbacks to the ExperimentManager.
 */
class EnrollmentListenerAdapter implements UnenrollListener
{
    /**
     * Set once at construction and receives every forwarded call.
     */
    final ExperimentManager manager;

    EnrollmentListenerAdapter(final ExperimentManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onEnrolled(final ActionEvent actionEvent)
    {
        manager.notifyEnrolled(actionEvent);
    }

    @Override
    public void onUnenrolled(final ActionEvent actionEvent, final Apptimize.UnenrollmentReason reason)
    {
        manager.notifyUnenrolled(actionEvent, reason);
    }
}
