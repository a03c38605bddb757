/*
 * Plain immutable pair of a Dispatcher and an Activity, both set once in the constructor without
 * checks.
 */
package com.apptimize;

import android.app.Activity;

// The activity a dispatcher expects next, for an ExpectedActivityTask to check.
class ExpectedActivityCheck {
    final Dispatcher dispatcher;
    final Activity expectedActivity;

    ExpectedActivityCheck(Dispatcher dispatcher, Activity expectedActivity) {
        this.dispatcher = dispatcher;
        this.expectedActivity = expectedActivity;
    }
}
