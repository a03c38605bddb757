/*
 * scheduleSend, sendNow and flush all run one task on the scheduler that calls the attached
 * ExperimentManager's sendPendingData, so attach must come before any of them runs. send builds a
 * JSON payload of test ids, session fields, attributes, values and events, posts it to resultsUrl
 * and returns the open connection, or null on failure. shutdown cancels a waiting send and stops
 * the upload client.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// posts the session's results and pending events to the results server whose address the settings give
class EventSender {
    private static final String TAG = EventSender.class.getSimpleName();
    private static final String[] keys = {"tests", "sessionId", "sessionStart", "profileAttributes",
            "customAttributes", "syncTime", "values", "events"};
    private static final long SEND_DELAY_MS = 2000;
    final UploadTarget client;
    private final SdkContext env;
    private final ScheduledExecutorService scheduler;
    private final String resultsUrl;
    private final BaseTask sendTask = new ControllerFlushTask(this::sendPendingData);
    private ExperimentManager manager;
    private ScheduledFuture<?> pendingSend;

    EventSender(SdkContext env, ScheduledExecutorService scheduler, String resultsUrl, UploadTarget client) {
        this.env = env;
        this.scheduler = scheduler;
        this.resultsUrl = resultsUrl;
        this.client = client;
    }

    void attach(ExperimentManager manager) {
        this.manager = manager;
    }

    private void sendPendingData() {
        manager.sendPendingData();
    }

    synchronized void scheduleSend() {
        // Calls coalesce: while a send is waiting or running, later calls add nothing, so calls at
        // 0 ms and 500 ms give one send at about 2000 ms.
        if (pendingSend == null || pendingSend.isDone()) {
            pendingSend = scheduler.schedule(sendTask, SEND_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    void sendNow() {
        // Doesn't cancel a send already scheduled, so that one still runs later.
        scheduler.execute(sendTask);
    }

    void flush() {
        sendNow();
        scheduler.execute(new FlushWhenEnabledTask(this, env));
    }

    HttpURLConnection send(List tests, ExperimentState state, SessionSnapshot session, Map<String, Object> profileAttributes,
            Map<String, Object> customAttributes, long syncTime, List<PropertyMap> events, ExperimentSnapshot snapshot) {
        HttpURLConnection connection = null;
        try {
            JSONArray testIds = new JSONArray();
            for (Object test : tests) {
                // Every element must be an ActionEvent; any other type throws a
                // ClassCastException, which the catch below doesn't handle.
                testIds.put(((ActionEvent) test).getTestId());
            }
            JSONObject payload = new JSONObject();
            payload.put(keys[0], testIds);
            payload.put(keys[1], session.getSessionId());
            payload.put(keys[2], session.getStartTime());
            payload.put(keys[3], new JSONObject(profileAttributes));
            payload.put(keys[4], new JSONObject(customAttributes));
            payload.put(keys[5], syncTime);
            payload.put(keys[6], SessionState.valuesToJson(session));
            payload.put(keys[7], PropertyMap.toJsonArray(events));
            connection = (HttpURLConnection) new URL(resultsUrl).openConnection();
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(payload.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Reading the code completes the exchange before returning; the connection stays open
            // for the caller, which reads the code again.
            connection.getResponseCode();
            return connection;
        } catch (IOException | JSONException e) {
            // Failures log the URL, close any opened connection and return null, so callers see no
            // exception.
            Logger.warn(TAG, String.valueOf(resultsUrl), e);
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
    }

    synchronized void shutdown() {
        if (pendingSend != null) {
            // cancel(false) lets a send that is already running finish; only a waiting one is
            // dropped.
            pendingSend.cancel(false);
        }
        if (client != null) {
            client.stop();
        }
    }
}
