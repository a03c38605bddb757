/*
 * An event carrying the builder's key string as its only value, written into the event JSON by
 * writeJson.
 */
package com.apptimize;

import org.json.JSONObject;

class StringEvent extends Event {
    private final String value;

    public static StringKeyedBuilder<?> factory() {
        return new KeyBuilderImpl(EventType.STRING_VALUE);
    }

    protected StringEvent(StringKeyedBuilder<?> builder) {
        super(builder);
        this.value = builder.key;
    }

    @Override
    protected void writeJson(JSONObject json) throws org.json.JSONException {
        json.put("", this.value);
    }
}
