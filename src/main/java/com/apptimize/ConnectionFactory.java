/*
 * Creates WebSocketClient transports from a URI, a handshake listener and header pairs; the
 * TransportProvider kept at construction is not read by create.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class ConnectionFactory implements TransportFactory {
    final TransportProvider owner;

    ConnectionFactory(TransportProvider owner) {
        this.owner = owner;
    }

    @Override
    public WebSocketTransport create(URI uri, HandshakeListener listener, List<Pair<String, String>> headers) {
        return new WebSocketClient(uri, listener, headers);
    }
}
