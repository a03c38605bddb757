/*
 * An EMPTY event, made through SimpleEventBuilderImpl, that adds no fields of its own to its JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptyTask extends Event {
    public static SimpleEventBuilder<?> create() {
        return new SimpleEventBuilderImpl(EventType.EMPTY);
    }

    protected EmptyTask(SimpleEventBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeTo(JSONObject json) {
        // Nothing to write.
    }
}
