package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the experiment predicates of each token to the handlers of an event while started.
 */
class ExperimentLifecycle {
    static final String UPDATE_EVENT = "update";
    final ExperimentManager2 manager;
    final ResultProvider store;
    final SdkContext context;
    private final Map<String, List<LifecycleHandler>> handlers = new HashMap<>();
    private boolean started;

    ExperimentLifecycle(ExperimentManager2 manager, ResultProvider store, SdkContext context) {
        this.manager = manager;
        this.store = store;
        this.context = context;
    }

    synchronized void addHandler(String event, LifecycleHandler handler) {
        List<LifecycleHandler> list = handlers.get(event);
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

    void fire(String event, String token, ExperimentPredicate predicate) {
        List<LifecycleHandler> list;
        synchronized (this) {
            if (!started || !handlers.containsKey(event)) {
                return;
            }
            list = new ArrayList<>(handlers.get(event));
        }
        for (LifecycleHandler handler : list) {
            handler.handle(token, predicate);
        }
    }
}
