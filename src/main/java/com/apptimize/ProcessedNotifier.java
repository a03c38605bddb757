/*
 * Task that calls onExperimentsProcessed on each listener in list order. The list is held by
 * reference, so it reflects changes made before run. Changing the list during run may throw
 * ConcurrentModificationException.
 */
package com.apptimize;

import java.util.LinkedList;

class ProcessedNotifier extends BaseTask {
    final ExperimentManager manager;
    final LinkedList<Apptimize.OnExperimentsProcessedListener> listeners;

    ProcessedNotifier(ExperimentManager manager, LinkedList<Apptimize.OnExperimentsProcessedListener> listeners) {
        this.manager = manager;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
        }
    }
}
