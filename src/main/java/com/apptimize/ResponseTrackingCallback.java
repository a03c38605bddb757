/*
 * Relays response handler events to a ConfigFetcher and records in a shared AtomicBoolean that a
 * start, success or cancel occurred. Failure alone leaves the flag untouched, so a flag still
 * false afterwards means only failure, or no event, was reported.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class ResponseTrackingCallback implements ResponseHandler<JSONObject> {
    final ConfigFetcher fetcher;
    final AtomicBoolean success;
    /**
     * Passed through unchanged to handleResponse with each successful response.
     */
    final String urlsHash;

    ResponseTrackingCallback(ConfigFetcher fetcher, AtomicBoolean success,
                             String urlsHash) {
        this.fetcher = fetcher;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onSuccess(JSONObject response, HttpURLConnection connection) {
        success.set(true);
        fetcher.handleResponse(response, connection, urlsHash);
    }

    @Override
    public void onFailure() {
        fetcher.handleError();
    }

    @Override
    public void onCancel() {
        success.set(true);
        fetcher.handleComplete();
    }

    @Override
    public void onStart() {
        success.set(true);
        fetcher.handleSuccess();
    }
}
