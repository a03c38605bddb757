/*
 * Turns three lifecycle callbacks into one boolean broadcast: an app start and a return to the
 * foreground send true, and going to the background sends false. Listeners are kept in a
 * copy-on-write list, so a listener can register during a broadcast without breaking the loop. A
 * listener registered that way is not told in that round.
 */
package com.apptimize;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Tells registered listeners when the app goes to the foreground or the background.
class ListenerRegistry implements ActivityListener2 {
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

    void register(RegistryListener listener) {
        listeners.add(listener);
    }

    void setForeground(boolean foreground) {
        for (RegistryListener listener : listeners) {
            listener.onForegroundChanged(foreground);
        }
    }

    @Override
    public void onAppStarted(Activity activity) {
        setForeground(true);
    }

    @Override
    public void onAppBackgrounded() {
        setForeground(false);
    }

    @Override
    public void onAppForegrounded(Activity activity) {
        setForeground(true);
    }
}
