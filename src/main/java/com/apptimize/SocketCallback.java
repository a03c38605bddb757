/*
 * Bridges the socket to a MessageClient. On connect it sends an object holding the client's api
 * key, client id and config key. Each incoming JSON object goes to handleMessage along with the
 * client's SDK context. On disconnect it calls updatePaused with false.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Joins a MessageClient to its SocketClient: introduces the client on connect, hands messages over.
class SocketCallback {
    private static final String[] keys = {"apiKey", "clientId", "configKey"};
    final MessageClient client;

    SocketCallback(MessageClient client) {
        this.client = client;
    }

    void onConnected() {
        try {
            JSONObject hello = new JSONObject();
            hello.put(keys[0], client.apiKey);
            hello.put(keys[1], client.clientId);
            hello.put(keys[2], client.configKey);
            client.sender.send(hello);
        } catch (JSONException e) {
            Logger.warn(MessageClient.TAG, client.clientId, e);
        }
    }

    void onMessage(JSONObject json) {
        client.handleMessage(json, client.sdkContext);
    }

    void onDisconnected() {
        MessageClient.updatePaused(client, false);
    }
}
