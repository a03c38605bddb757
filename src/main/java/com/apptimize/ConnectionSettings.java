/*
 * Holds the handshake headers and the reconnect delay in milliseconds exactly as given; the header
 * list is kept by reference.
 */
package com.apptimize;

import android.util.Pair;

import java.util.List;

// How the dashboard link connects: extra handshake headers and the delay before a reconnect.
class ConnectionSettings {
    final List<Pair<String, String>> headers;
    final long reconnectDelayMs;

    ConnectionSettings(List<Pair<String, String>> headers, long reconnectDelayMs) {
        this.headers = headers;
        this.reconnectDelayMs = reconnectDelayMs;
    }
}
