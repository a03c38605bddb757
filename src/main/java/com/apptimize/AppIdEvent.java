/*
 * An event carrying one string value, copied from the builder at construction and written into the
 * event's JSON by writeJson.
 */
package com.apptimize;

import org.json.JSONObject;

class AppIdEvent extends Event {
    private final String value;

    public static StringValueBuilder<?> factory() {
        return new PlainBuilder(EventType.APP_ID);
    }

    protected AppIdEvent(StringValueBuilder<?> builder) {
        super(builder);
        this.value = builder.value;
    }

    @Override
    protected void writeJson(JSONObject json) throws org.json.JSONException {
        json.put("", this.value);
    }
}
