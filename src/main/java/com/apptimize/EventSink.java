/*
 * Routes state-change events from keyed dispatchers to a bridge, holding them in a pending list
 * until setBridge supplies one. All three log methods go through post, which appends and flushes
 * under the object's lock, so events reach the bridge in the order they were posted. Replayed
 * events go out with sendEvent and all others with sendEventUpdate.
 */
package com.apptimize;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Hub of the cross-process state replication: knows every MethodDispatcher by key and passes their
// events to the bridge (held back until a bridge is set); delivers straight to the service's host
// when that host runs in this process.
class EventSink {
    static boolean flag;
    static boolean flowFlag;
    static boolean controlFlag;

    private final MainHandlerHost localHost;
    /**
     * Concurrent map, so register and getExperiment need no lock; registering a key again replaces
     * the earlier dispatcher.
     */
    private final Map<String, MethodDispatcher> dispatchers = new ConcurrentHashMap<String, MethodDispatcher>();
    /**
     * Each entry is {replay flag, key, method, checksum, args}, read back by index in flush; it is
     * only touched under this object's lock.
     */
    private final List<Object[]> pending = new ArrayList<Object[]>();
    private TransportBase bridge;

    // localHost: the service's host if the service runs in this process, else null.
    EventSink(MainHandlerHost localHost) {
        this.localHost = localHost;
    }

    /**
     * Setting the bridge sends everything queued so far before any later post can add to the list.
     */
    synchronized void setBridge(TransportBase bridge) {
        this.bridge = bridge;
        flush();
    }

    void register(String key, MethodDispatcher dispatcher) {
        dispatchers.put(key, dispatcher);
    }

    MethodDispatcher getExperiment(String key) {
        return dispatchers.get(key);
    }

    boolean isInProcess() {
        return localHost != null;
    }

    /**
     * Needs a host in this process: call only when isInProcess() is true, because localHost is
     * null otherwise.
     */
    void handleEvent(Message msg) {
        localHost.processMessage(msg);
    }

    void handleEventUpdate(Message msg) {
        localHost.queueMessage(msg);
    }

    // Echoes of a replayed call are dropped once events leave the process.
    synchronized boolean isDeduplicating() {
        return bridge != null;
    }

    // A change that the other processes replay.
    void logEvent(String key, String method, long checksum, Object[] args) {
        post(true, key, method, checksum, args);
    }

    // A change that the other processes only check against their own checksum.
    void logEventOnce(String key, String method, long checksum, Object[] args) {
        post(false, key, method, checksum, args);
    }

    void logTimestamp(String key, long checksum) {
        // A timestamp is an update with no method name and an empty argument array.
        post(false, key, null, checksum, new Object[0]);
    }

    private synchronized void post(boolean replay, String key, String method, long checksum, Object[] args) {
        pending.add(new Object[]{replay, key, method, checksum, args});
        flush();
    }

    synchronized void flush() {
        // Without a bridge the entries stay queued; with one, every entry is sent in insertion
        // order and the list is then cleared.
        if (bridge == null) {
            return;
        }
        for (Object[] e : pending) {
            if ((Boolean) e[0]) {
                bridge.sendEvent((String) e[1], (String) e[2], (Long) e[3], (Object[]) e[4]);
            } else {
                bridge.sendEventUpdate((String) e[1], (String) e[2], (Long) e[3], (Object[]) e[4]);
            }
        }
        pending.clear();
    }
}
