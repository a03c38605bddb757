/*
 * An event that carries connect, read and write timeouts in milliseconds. It copies them from its
 * builder when built and writes them into the event's JSON under keys of the same names.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimeoutEvent extends Event {
    private final long connectTimeoutMs;
    private final long readTimeoutMs;
    private final long writeTimeoutMs;

    /**
     * The base constructor runs first on the same builder. The three values then come from
     * TimeoutBuilder's static getters and stay fixed for the event's life.
     */
    protected TimeoutEvent(TimeoutBuilder<?> builder) {
        super(builder);
        this.connectTimeoutMs = TimeoutBuilder.getConnectTimeoutMs(builder);
        this.readTimeoutMs = TimeoutBuilder.getReadTimeoutMs(builder);
        this.writeTimeoutMs = TimeoutBuilder.getWriteTimeoutMs(builder);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("connectTimeoutMs", connectTimeoutMs);
        json.put("readTimeoutMs", readTimeoutMs);
        json.put("writeTimeoutMs", writeTimeoutMs);
    }
}
