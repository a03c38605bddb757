/*
 * Work tied to an activity, which receives the activity only when perform runs.
 */
package com.apptimize;

import android.app.Activity;

// Work to run against an activity.
abstract class ActivityAction {
    abstract void perform(Activity activity);
}
