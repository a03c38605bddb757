/*
 * An event carrying a single int copied from the builder's index and written by writeJson. Its
 * writeHeader override writes nothing.
 */
package com.apptimize;

import org.json.JSONObject;

class IntEvent extends Event {
    private int value;

    public static IntKeyedBuilder<?> factory() {
        return new IntBuilderImpl(EventType.INT_VALUE);
    }

    protected IntEvent(IntKeyedBuilder<?> builder) {
        super(builder);
        this.value = builder.index;
    }

    @Override
    protected void writeJson(JSONObject json) throws org.json.JSONException {
        json.put("", this.value);
    }

    @Override
    protected void writeHeader(JSONObject json) {
    }
}
