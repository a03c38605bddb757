/*
 * Callbacks for one connection: open, text and binary messages, close with code and reason, and
 * errors.
 */
package com.apptimize;

// Receives the events of one websocket connection.
interface HandshakeListener {
    void onOpen();

    void onMessage(String message);

    void onBinary(byte[] data);

    void onClose(int code, String reason);

    void onError(Exception error);
}
