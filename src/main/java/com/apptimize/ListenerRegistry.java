package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Tells registered listeners when the app goes to the foreground or the background.
class ListenerRegistry {
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

    void register(RegistryListener listener) {
        listeners.add(listener);
    }

    void setForeground(boolean foreground) {
        for (RegistryListener listener : listeners) {
            listener.onForegroundChanged(foreground);
        }
    }
}
