/*
 * Holds the Context so that each getIdentity call can go through AppUtils.getStoredToken, passing
 * null as its second argument.
 */
package com.apptimize;

import android.content.Context;

/**
 * The identity of this device, kept in the app's storage so that it stays the same across restarts.
 */
class DeviceStorage {
    private final Context context;

    DeviceStorage(Context context) {
        this.context = context;
    }

    String getIdentity() {
        return AppUtils.getStoredToken(context, null);
    }
}
