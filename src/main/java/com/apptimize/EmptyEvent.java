/*
 * An event with no payload: writeJson adds no fields, and factory builds it through
 * EmptyBuilderImpl.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptyEvent extends Event {
    public static EmptyBuilder<?> factory() {
        return new EmptyBuilderImpl(EventType.EMPTY);
    }

    protected EmptyEvent(EmptyBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeJson(JSONObject json) {
    }
}
