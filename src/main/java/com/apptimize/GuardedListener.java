/*
 * Forwards app lifecycle callbacks to a delegate unless the CacheStore guard is enabled. Each
 * callback checks the guard before forwarding and again afterwards. It calls
 * GuardHandler.onGuardEnabled only when the guard became enabled during the delegate's call. A
 * null guard lets every callback through.
 */
package com.apptimize;

import android.app.Activity;

class GuardedListener implements ActivityListener2 {
    private final CacheStore guard;
    private final ActivityListener2 delegate;

    public GuardedListener(CacheStore state, ActivityListener2 delegate) {
        this.guard = state;
        this.delegate = delegate;
    }

    @Override
    public void onAppBackgrounded() {
        if (this.guard != null && this.guard.isEnabled()) {
            return;
        }
        this.delegate.onAppBackgrounded();
        // The second check catches the guard switching on while the delegate was running.
        if (this.guard != null && this.guard.isEnabled()) {
            GuardHandler.onGuardEnabled();
        }
    }

    @Override
    public void onAppStarted(Activity activity) {
        if (this.guard != null && this.guard.isEnabled()) {
            return;
        }
        this.delegate.onAppStarted(activity);
        if (this.guard != null && this.guard.isEnabled()) {
            GuardHandler.onGuardEnabled();
        }
    }

    @Override
    public void onAppForegrounded(Activity activity) {
        if (this.guard != null && this.guard.isEnabled()) {
            return;
        }
        this.delegate.onAppForegrounded(activity);
        if (this.guard != null && this.guard.isEnabled()) {
            GuardHandler.onGuardEnabled();
        }
    }
}
