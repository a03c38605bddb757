/*
 * Makes one blocking GET per call and reports the result only through the callback. Every path
 * ends in a callback call: onCancel for 304, onSuccess for a 2xx body, and onFailure for any other
 * code or exception. An exception thrown inside onSuccess is also caught, and onFailure follows
 * it.
 */
package com.apptimize;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Fetches JSON documents over HTTP GET from the addresses it is given.
class ApiClient {
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    // Requests url; a non-empty cacheTag is sent as If-None-Match, and a 304 answer counts as unchanged.
    void request(String url, String cacheTag, ConfigFetchCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (cacheTag != null && cacheTag.length() > 0) {
                connection.setRequestProperty("If-None-Match", cacheTag);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                callback.onCancel();
            } else if (code >= 200 && code < 300) {
                InputStream in = connection.getInputStream();
                try {
                    // The whole body is read and parsed as UTF-8 JSON, so a parse error reaches
                    // the catch and ends in onFailure. The connection is passed along so the
                    // callback has the response itself.
                    callback.onSuccess(new JSONObject(new String(CryptoUtils.readAll(in), "UTF-8")), connection);
                } finally {
                    // Closed here, before the outer finally disconnects the connection.
                    in.close();
                }
            } else {
                callback.onFailure();
            }
        } catch (Exception e) {
            // Any exception, whether from opening, reading or parsing, is logged with the URL
            // under the config fetcher's tag.
            Logger.warn(ConfigFetcher.TAG, "request failed: " + url, e);
            callback.onFailure();
        } finally {
            // Null when the URL could not be opened, so there is nothing to disconnect.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
