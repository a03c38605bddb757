/*
 * A WebSocketSession that sends JSON objects as UTF-8 bytes. Every received frame, text or binary,
 * is turned into a JSONObject and passed to the callback. Open and close events go to the callback
 * as connect and disconnect.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

// The dashboard link: JSON messages over a WebSocketSession, reported to a SocketCallback.
class SocketClient extends WebSocketSession {
    private final SocketCallback callback;
    final SdkContext context;

    SocketClient(String address, ConnectionSettings settings, SocketCallback callback, SdkContext context) {
        super(address, settings);
        this.callback = callback;
        this.context = context;
    }

    void send(JSONObject json) {
        try {
            // The bytes are the UTF-8 encoding of the object's string form; the encoding exception
            // is only declared and is logged with the address.
            send(json.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.warn(TAG, getAddress(), e);
        }
    }

    @Override
    void onOpened() {
        callback.onConnected();
    }

    @Override
    void onText(String text) {
        try {
            callback.onMessage(new JSONObject(text));
        } catch (JSONException e) {
            Logger.warn(TAG, text, e);
            // A frame that is not valid JSON is logged with its text, and the session is reset
            // instead of being passed on.
            reset();
        }
    }

    @Override
    void onBinary(byte[] data) {
        try {
            // Binary frames are decoded as UTF-8 and then handled exactly like text, including the
            // reset on bad JSON.
            onText(new String(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.warn(TAG, getAddress(), e);
        }
    }

    @Override
    void onClosed() {
        callback.onDisconnected();
    }
}
