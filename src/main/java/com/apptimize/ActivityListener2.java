/*
 * App-wide visibility changes: the first start and each return pass the front activity, while
 * backgrounding passes none.
 */
package com.apptimize;

import android.app.Activity;

// Told when the app comes to the foreground the first time, goes to the background and returns.
interface ActivityListener2 {
    void onAppStarted(Activity activity);

    void onAppBackgrounded();

    void onAppForegrounded(Activity activity);
}
