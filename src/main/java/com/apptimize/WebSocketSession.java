/*
 * A websocket session that reconnects. connect marks it wanted and opens a transport that a
 * ConnectionFactory makes for the address. The SessionListener reports open, close and errors back
 * through the handle methods, and subclasses get the open, close and frame callbacks. The
 * transport and the three flags are guarded by this object's lock, and subclass callbacks run
 * outside it. After a close while wanted, a single reconnect waits settings.reconnectDelayMs on
 * the shared scheduler.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

// Keeps one websocket to an address open while wanted: connects, reconnects after a close, and passes
// the frames received to its subclass.
abstract class WebSocketSession implements TransportProvider {
    static final String TAG = WebSocketSession.class.getSimpleName();
    private final String address;
    private final ConnectionSettings settings;
    /**
     * Created with this session as its provider, in the field initializer, before the constructor
     * body runs.
     */
    private final TransportFactory factory = new ConnectionFactory(this);
    private WebSocketTransport transport;
    /**
     * Whether a connection is asked for: only connect sets it, and only disconnect clears it.
     */
    private boolean wanted;
    /**
     * True from handleOpen until the transport is dropped; send goes through only while it is set.
     */
    private boolean connected;
    /**
     * Set while a reconnect task waits, so at most one is queued.
     */
    private boolean reconnectPending;

    WebSocketSession(String address, ConnectionSettings settings) {
        this.address = address;
        this.settings = settings;
    }

    String getAddress() {
        return address;
    }

    synchronized boolean isConnected() {
        return connected;
    }

    synchronized void connect() {
        wanted = true;
        // A transport that is open or opening makes connect do nothing beyond marking the session
        // wanted.
        if (transport != null) {
            return;
        }
        try {
            // A malformed address is logged and leaves no transport, so a later connect tries
            // again; no reconnect is scheduled for it.
            transport = factory.create(new URI(address), new SessionListener(this), settings.headers);
            transport.connect();
        } catch (URISyntaxException e) {
            Logger.warn(TAG, address, e);
        }
    }

    synchronized void disconnect() {
        // Clearing wanted first means a pending reconnect task finds it false and does not connect
        // when it fires.
        wanted = false;
        drop();
    }

    // Drops the connection; a wanted session connects again after the reconnect delay.
    synchronized void reset() {
        // Reconnects only if the session is still wanted; after disconnect, reset just drops.
        drop();
        scheduleReconnect();
    }

    private void drop() {
        if (transport != null) {
            // The close is scheduled, not awaited, and the field is cleared at once, so a new
            // transport can be made and a later handleClose sees none.
            transport.scheduleClose();
            transport = null;
        }
        connected = false;
    }

    // One reconnect waits at a time, whatever closed the connection or however often connect was called.
    private void scheduleReconnect() {
        // With a delay of 5000 ms, two closes within that time queue one task, and the second
        // returns here.
        if (!wanted || reconnectPending) {
            return;
        }
        reconnectPending = true;
        ThreadPools.scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The task takes the session lock, so its check of wanted and its connect see the
                // same state callers do; connect's own lock is reentrant.
                synchronized (WebSocketSession.this) {
                    reconnectPending = false;
                    if (wanted) {
                        connect();
                    }
                }
            }
        }, settings.reconnectDelayMs, TimeUnit.MILLISECONDS);
    }

    void send(byte[] data) {
        WebSocketTransport current;
        synchronized (this) {
            // The transport is captured under the lock and written outside it, so a slow send does
            // not hold up connect or close. Data sent while not open is dropped, not queued.
            current = connected ? transport : null;
        }
        if (current != null) {
            current.sendBinary(data);
        }
    }

    void handleOpen() {
        synchronized (this) {
            // Marked open before the subclass hears of it, so sends made from onOpened go through.
            connected = true;
        }
        onOpened();
    }

    void handleClose(String reason) {
        synchronized (this) {
            // If disconnect, reset or an earlier close already dropped the transport, nothing is
            // scheduled here; reset schedules its own reconnect.
            boolean wasOpen = transport != null;
            drop();
            if (wasOpen) {
                scheduleReconnect();
            }
        }
        onClosed();
    }

    void handleError(Exception error) {
        // Errors are only logged here; closing goes through afterError.
        Logger.warn(TAG, address, error);
    }

    void afterError() {
        // An error ends like a close with no reason, so a wanted session reconnects after the
        // delay.
        handleClose(null);
    }

    abstract void onOpened();

    abstract void onText(String text);

    abstract void onBinary(byte[] data);

    abstract void onClosed();
}
