/*
 * Closes the web-socket client's socket while holding the client's lock, then clears the field, so
 * a second run finds null and returns without doing anything.
 */
package com.apptimize;

import java.io.IOException;

// Closes the client's socket on its callback thread.
class CloseTask implements Runnable {
    final WebSocketClient client;

    CloseTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        synchronized (client.lock) {
            if (client.socket == null) {
                return;
            }
            try {
                client.socket.close();
            } catch (IOException e) {
                Logger.warn(WebSocketClient.TAG, "close failed", e);
            }
            // Cleared even when close threw, so the socket counts as gone either way.
            client.socket = null;
        }
    }
}
