/*
 * Runnable task that notifies every observer of a StateManager with the same EventBatch.
 */
package com.apptimize;

/**
 * Tells the observers of a state manager which test events an evaluation handled.
 */
class EventsTask extends BaseTask {
    final StateManager manager;
    final EventBatch events;

    EventsTask(StateManager manager, EventBatch events) {
        this.manager = manager;
        this.events = events;
    }

    @Override
    public void run() {
        // An empty events-by-id map gives false, yet every observer is still called.
        boolean handled = !events.getEventsById().isEmpty();
        for (StateObserver observer : manager.observers) {
            observer.onStateChanged(handled, events);
        }
    }
}
