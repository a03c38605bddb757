/*
 * Declares the calls a session makes on its connection: reading its handshake listener,
 * connecting, scheduling a close, and sending or writing raw bytes.
 */
package com.apptimize;

// A websocket connection as its session sees it.
interface WebSocketTransport {
    HandshakeListener getListener();

    void connect();

    void scheduleClose();

    void sendBinary(byte[] data);

    void writeBytes(byte[] data);
}
