/*
 * Runs the WebSocket handshake and turns its failures into listener callbacks. Connect, socket,
 * end-of-stream and SSL failures each close the listener with code 0 and a fixed message, and all
 * but the connect failure are logged first. Any other exception from the handshake, checked or
 * runtime, goes to onError instead. The outer catch only logs a runtime exception thrown by the
 * handlers themselves.
 */
package com.apptimize;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

class ConnectionErrorTask extends BaseTask {
    final WebSocketClient client;
    /**
     * Nine messages picked by index in run; the indexes used by each catch are not in array order,
     * so keep the array and the catch blocks in step when editing.
     */
    private static final String[] errorMessages = { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    
    ConnectionErrorTask(final WebSocketClient webSocketClient) {
        super();
        this.client = webSocketClient;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // Same position-based scheme as the other tasks: five keys cycle by index modulo 5.
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    @Override
    public void run() {
        try {
            try {
                this.client.doHandshake();
            }
            catch (ConnectException t) {
                // A refused connection is the only case closed without a log entry. This catch
                // must stay above SocketException, its superclass; in the reverse order the code
                // does not compile.
                this.client.listener.onClose(0, ConnectionErrorTask.errorMessages[8]);
            }
            catch (SocketException t) {
                Logger.logWarning(WebSocketClient.TAG, ConnectionErrorTask.errorMessages[6], t);
                this.client.listener.onClose(0, ConnectionErrorTask.errorMessages[2]);
            }
            catch (EOFException t) {
                // End of stream is logged at info level and without the exception, unlike the
                // warning cases.
                Logger.logInfo(WebSocketClient.TAG, ConnectionErrorTask.errorMessages[1]);
                this.client.listener.onClose(0, ConnectionErrorTask.errorMessages[0]);
            }
            catch (SSLException t) {
                Logger.logWarning(WebSocketClient.TAG, ConnectionErrorTask.errorMessages[7], t);
                this.client.listener.onClose(0, ConnectionErrorTask.errorMessages[4]);
            }
            catch (Exception t) {
                // Everything else, including runtime exceptions from the handshake, is reported
                // through onError rather than onClose.
                Logger.logWarning(WebSocketClient.TAG, ConnectionErrorTask.errorMessages[3], t);
                this.client.listener.onError(t);
            }
        }
        catch (RuntimeException t) {
            // Reached only when a logger or listener call inside one of the handlers above throws
            // a runtime exception; it is logged and swallowed.
            Logger.logError(WebSocketClient.TAG, ConnectionErrorTask.errorMessages[5], t);
        }
    }
}
