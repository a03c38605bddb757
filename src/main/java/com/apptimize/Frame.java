/*
 * Lifecycle callbacks: resume with the activity, and destroy.
 */
package com.apptimize;

import android.app.Activity;

interface Frame {
    void onDestroy();

    void onResume(Activity activity);
}
