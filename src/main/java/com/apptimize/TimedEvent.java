/*
 * An event that copies a timeout and a retry delay, both in milliseconds, from its builder and
 * writes them into its JSON as timeoutMs and retryDelayMs.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimedEvent extends Event {
    private final long timeoutMs;
    private final long retryDelayMs;

    protected TimedEvent(TimedRequestBuilder<?> builder) {
        super(builder);
        this.timeoutMs = TimedRequestBuilder.getTimeoutMs(builder);
        this.retryDelayMs = TimedRequestBuilder.getRetryDelayMs(builder);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("timeoutMs", timeoutMs);
        json.put("retryDelayMs", retryDelayMs);
    }
}
