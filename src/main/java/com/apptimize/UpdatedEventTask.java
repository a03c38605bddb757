/*
 * Holds a connection's events and one JSON event until run. It then passes the event, unchanged,
 * to the view sync of that connection's hub.
 */
package com.apptimize;

import org.json.JSONObject;

// Applies a dashboard update to the synced views on the hub's dispatcher.
class UpdatedEventTask extends BaseTask {
    final ConnectionEvents events;
    final JSONObject event;

    UpdatedEventTask(ConnectionEvents events, JSONObject event) {
        this.events = events;
        this.event = event;
    }

    @Override
    public void run() {
        // The event is read only when the task runs, so changes made to it before then are seen.
        events.hub.viewSync.handle(event);
    }
}
