/*
 * Writes and flushes the bytes while holding client.lock, so code using that lock cannot swap the
 * socket mid-write. A null socket drops the data silently.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

// Writes raw bytes to the client's socket on its callback thread.
class SendTask implements Runnable {
    final WebSocketClient client;
    final byte[] data;

    SendTask(WebSocketClient client, byte[] data) {
        this.client = client;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            synchronized (client.lock) {
                if (client.socket == null) {
                    return;
                }
                OutputStream out = client.socket.getOutputStream();
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            // Reported outside the lock, since the catch sits beyond the synchronized block.
            client.getListener().onError(e);
        }
    }
}
