/*
 * A PARAMS event that copies its builder's label and extras, then writes them into its JSON as a
 * string and a nested object.
 */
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
        key = builder.label;
        // Copied into a read-only map, so later edits to the builder's extras don't show up in
        // this task.
        params = Collections.unmodifiableMap(new HashMap<String, Object>(builder.extras));
    }

    @Override
    protected void writeTo(JSONObject json) throws org.json.JSONException {
        json.put("", key);
        json.put("", new JSONObject(params));
    }
}
