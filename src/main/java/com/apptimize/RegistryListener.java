/*
 * Maps the foreground state inversely onto the client: true becomes setEnabled(false), and false
 * becomes setEnabled(true).
 */
package com.apptimize;

// Keeps the dashboard link open only while the app is in the foreground.
class RegistryListener {
    final MessageClient client;

    RegistryListener(MessageClient client) {
        this.client = client;
    }

    void onForegroundChanged(boolean foreground) {
        client.setEnabled(!foreground);
    }
}
