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
        this.label = CallbackBuilder._access$800(builder);
        this.source = CallbackBuilder._access$900(builder);
        this.extras = Collections.unmodifiableMap(new HashMap<String, Object>(CallbackBuilder._access$1000(builder)));
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("label", label);
        json.put("source", source.getKey());
        json.put("extras", new JSONObject(extras));
    }
}
