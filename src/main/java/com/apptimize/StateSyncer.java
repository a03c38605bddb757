package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands sync events to the handlers registered for them while started.
 */
class StateSyncer {
    static final String SYNC_EVENT = "sync";
    final EvaluationStateCache cache;
    final ResultProvider provider;
    final SdkContext context;
    private final Map<String, List<SyncHandler>> handlers = new HashMap<>();
    private boolean started;

    StateSyncer(EvaluationStateCache cache, ResultProvider provider, SdkContext context) {
        this.cache = cache;
        this.provider = provider;
        this.context = context;
    }

    synchronized void addHandler(String event, SyncHandler handler) {
        List<SyncHandler> list = handlers.get(event);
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

    void fire(String event) {
        List<SyncHandler> list;
        synchronized (this) {
            if (!started || !handlers.containsKey(event)) {
                return;
            }
            list = new ArrayList<>(handlers.get(event));
        }
        for (SyncHandler handler : list) {
            handler.handle();
        }
    }
}
