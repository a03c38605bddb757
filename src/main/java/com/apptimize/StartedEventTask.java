/*
 * Holds one command object and, when run, passes it to the command handler of the hub reached
 * through the given ConnectionEvents.
 */
package com.apptimize;

import org.json.JSONObject;

// Runs a dashboard command on the hub's dispatcher.
class StartedEventTask extends BaseTask {
    final ConnectionEvents events;
    final JSONObject event;

    StartedEventTask(ConnectionEvents events, JSONObject event) {
        this.events = events;
        this.event = event;
    }

    @Override
    public void run() {
        events.hub.commandHandler.handle(event);
    }
}
