/*
 * An event carrying a label, the key of its source and a map of extras. All three are taken from
 * its builder when it is built and written as three JSON fields.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CallbackEvent extends Event {
    private final String label;
    private final EventData source;
    private final Map<String, Object> extras;

    public static CallbackBuilder<?> factory() {
        return new GroupBuilderImpl(EventType.EVENT);
    }

    @SuppressWarnings("unchecked")
    protected CallbackEvent(CallbackBuilder<?> builder) {
        super(builder);
        this.label = builder.label;
        this.source = builder.handler;
        // Copied and wrapped as unmodifiable, so reusing the builder does not change events
        // already made.
        this.extras = Collections.unmodifiableMap(new HashMap<String, Object>(builder.extras));
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("label", label);
        // Only the source's key is written, not the source object.
        json.put("source", source.getKey());
        json.put("extras", new JSONObject(extras));
    }
}
