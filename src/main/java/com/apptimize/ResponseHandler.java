/*
 * Four callbacks for one HTTP request; only onSuccess receives the parsed body and the open
 * connection.
 */
package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Told the outcome of one HTTP request: a parsed body, a failure, an unchanged (cancelled) answer, or the start.
 */
interface ResponseHandler<T> {
    void onSuccess(T body, HttpURLConnection connection);

    void onFailure();

    void onCancel();

    void onStart();
}
