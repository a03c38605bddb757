/*
 * Registry of handlers per event name, with a started flag that gates lookup. Every method locks
 * the table, and handlers for one event keep registration order; adding the same handler twice
 * makes it appear twice.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handlers registered for each event, handed out only while started.
 */
class HandlerTable<H> {
    private final Map<String, List<H>> handlers = new HashMap<>();
    private boolean started;

    synchronized void addHandler(String event, H handler) {
        List<H> list = handlers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(event, list);
        }
        list.add(handler);
    }

    synchronized void start() {
        started = true;
    }

    synchronized void stop() {
        started = false;
    }

    synchronized List<H> handlersFor(String event) {
        // Stopped, or no handler ever registered for the event, gives an empty immutable list.
        if (!started || !handlers.containsKey(event)) {
            return Collections.emptyList();
        }
        // A copy, so callers can iterate while others register handlers.
        return new ArrayList<>(handlers.get(event));
    }
}
