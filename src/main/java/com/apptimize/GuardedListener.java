package com.apptimize;

import android.app.Activity;

class GuardedListener implements ActivityListener2 {
    private final CacheStore guard;
    private final ActivityListener2 delegate;

    public GuardedListener(CacheStore state, ActivityListener2 delegate) {
        this.guard = state;
        this.delegate = delegate;
    }

    @Override // com.apptimize.ActivityListener2
    public void onStart() {
        if (this.guard != null && this.guard.isEnabled()) {
            return;
        }
        this.delegate.onStart();
        if (this.guard != null && this.guard.isEnabled()) {
            GuardHandler.onGuardEnabled();
        }
    }

    @Override // com.apptimize.ActivityListener2
    public void onActivityStarted(Activity activity) {
        if (this.guard != null && this.guard.isEnabled()) {
            return;
        }
        this.delegate.onActivityStarted(activity);
        if (this.guard != null && this.guard.isEnabled()) {
            GuardHandler.onGuardEnabled();
        }
    }

    @Override // com.apptimize.ActivityListener2
    public void onActivityStopped(Activity activity) {
        if (this.guard != null && this.guard.isEnabled()) {
            return;
        }
        this.delegate.onActivityStopped(activity);
        if (this.guard != null && this.guard.isEnabled()) {
            GuardHandler.onGuardEnabled();
        }
    }
}
