/*
 * Notified of enrollment, and of unenrollment with its reason.
 */
package com.apptimize;

public interface UnenrollListener {
	void onUnenrolled(ActionEvent event, Apptimize.UnenrollmentReason reason);

	void onEnrolled(ActionEvent event);
}
