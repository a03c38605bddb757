/*
 * An abstract channel between processes. It gives the process id, binds, sends events and event
 * updates, requests config, pings and closes. Each concrete bridge decides how these travel.
 */
package com.apptimize;

// Passes state changes between the app's processes: ServiceBridge, or NoOpBridge in a single process.
abstract class TransportBase {
    abstract int getProcessId();

    abstract void bind();

    /**
     * An event is named by a key and a method, with a checksum and its arguments; sendEventUpdate
     * takes the same shape.
     */
    abstract void sendEvent(String key, String method, long checksum, Object[] args);

    abstract void sendEventUpdate(String key, String method, long checksum, Object[] args);

    abstract void setListener(ConfigListener listener);

    abstract void requestConfig();

    abstract void sendPing();

    abstract void close();
}
