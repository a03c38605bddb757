/*
 * A single create call gives a websocket transport for a URI, which reports handshakes to the
 * listener and sends the given header pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

// Creates the websocket connections of a session.
interface TransportFactory {
    WebSocketTransport create(URI uri, HandshakeListener listener, List<Pair<String, String>> headers);
}
