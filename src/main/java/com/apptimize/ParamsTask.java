package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ParamsTask extends Event {
    private final String key;
    private final Map<String, Object> params;

    public static MapBuilder<?> create() {
        return new MapBuilderImpl(EventType.PARAMS);
    }

    protected ParamsTask(MapBuilder<?> builder) {
        super(builder);
        key = builder.getKey();
        params = Collections.unmodifiableMap(new HashMap<String, Object>(builder.getMap()));
    }

    @Override
    protected void writeTo(JSONObject json) {
        json.put("", key);
        json.put("", new JSONObject(params));
    }
}
