package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class ResponseTrackingCallback implements ResponseHandler<JSONObject> {
    final ConfigFetcher fetcher;
    final AtomicBoolean success;
    final String urlsHash;

    ResponseTrackingCallback(ConfigFetcher fetcher, AtomicBoolean success,
                             String urlsHash) {
        this.fetcher = fetcher;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onResponse(JSONObject response, HttpURLConnection connection) {
        success.set(true);
        fetcher.handleResponse(response, connection, urlsHash);
    }

    @Override
    public void onError() {
        fetcher.handleError();
    }

    @Override
    public void onComplete() {
        success.set(true);
        fetcher.handleComplete();
    }

    @Override
    public void onSuccess() {
        success.set(true);
        fetcher.handleSuccess();
    }
}
