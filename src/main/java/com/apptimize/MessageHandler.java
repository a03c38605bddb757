/*
 * Receives lifecycle callbacks with JSON payloads for start, stop, receipt, update, failure and
 * completion, plus a reset that has no payload.
 */
package com.apptimize;

import org.json.JSONObject;

public interface MessageHandler {

    void onStarted(JSONObject data);
    void onStopped(JSONObject data);
    void onReceived(JSONObject data);
    void onUpdated(JSONObject data);
    void onFailed(JSONObject data);
    void onCompleted(JSONObject data);
    void onReset();
}
