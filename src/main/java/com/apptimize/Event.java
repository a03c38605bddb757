/*
 * Copies a builder's fields once at construction and renders them as JSON. toJson writes the
 * shared header first and then calls the writeJson and writeTo hooks that subclasses override, so
 * a hook may add keys or overwrite header ones.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event {
    static int mode;
    static int flowFlag;
    static int controlFlag;
    static int guardCounter;
    /**
     * writeHeader reads these by position, so their order must match the fields it writes.
     */
    private static final String[] keys = {"type", "name", "startTime", "endTime", "timeout", "delay", "interval",
            "properties"};

    private final EventType type;
    private final String name;
    private final long startTime;
    private final long endTime;
    private final long timeout;
    private final long delay;
    private final long interval;
    private final Map<String, Object> properties;

    @SuppressWarnings("unchecked")
    protected Event(AbstractBuilder<?, ?> builder) {
        this.type = builder.config;
        this.name = builder.name;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.timeout = builder.timeout;
        this.delay = builder.delay;
        this.interval = builder.interval;
        this.properties = builder.properties;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            writeHeader(json);
            writeJson(json);
            writeTo(json);
        } catch (JSONException e) {
            // JSON errors become unchecked, so callers of toJson handle no checked exception.
            throw new IllegalStateException(e);
        }
        return json;
    }

    protected void writeHeader(JSONObject json) throws JSONException {
        json.put(keys[0], type.name());
        json.put(keys[1], name);
        json.put(keys[2], startTime);
        json.put(keys[3], endTime);
        json.put(keys[4], timeout);
        json.put(keys[5], delay);
        json.put(keys[6], interval);
        // With no properties the key is left out rather than written as null: name "u1", start
        // 1000 and null properties give the seven other header keys only.
        if (properties != null) {
            json.put(keys[7], new JSONObject(properties));
        }
    }

    protected void writeJson(JSONObject json) throws JSONException {
    }

    protected void writeTo(JSONObject json) throws JSONException {
    }

    protected void writeIds(JSONObject json) throws JSONException {
    }
}
