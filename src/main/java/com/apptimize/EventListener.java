/*
 * onTick receives a tick value; onEvent receives each event's name, data kind and arguments.
 */
package com.apptimize;

import java.util.Map;

// Told of the engine's tracked events and state changes.
interface EventListener {
    void onTick(long tick);

    void onEvent(String event, EventData data, Map<String, Object> args);
}
