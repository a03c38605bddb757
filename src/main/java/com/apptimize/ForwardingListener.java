/*
 * Adapts EventListener callbacks to a MessageClient: each tick goes to sendElapsedTime, and each
 * event with its data and args to sendVariantEvent, unchanged.
 */
package com.apptimize;

import java.util.Map;

class ForwardingListener implements EventListener {

    private final MessageClient uploader;

    ForwardingListener(MessageClient uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onTick(long tick) {
        uploader.sendElapsedTime(tick);
    }

    @Override
    public void onEvent(String event, EventData data, Map<String, Object> args) {
        uploader.sendVariantEvent(event, data, args);
    }
}
