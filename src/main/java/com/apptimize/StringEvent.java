package com.apptimize;

import org.json.JSONObject;

class StringEvent extends Event {
    private final String value;

    public static StringKeyedBuilder<?> factory() {
        return new KeyBuilderImpl(EventType.STRING_VALUE);
    }

    protected StringEvent(StringKeyedBuilder<?> builder) {
        super(builder);
        this.value = builder.value;
    }

    @Override
    protected void writeJson(JSONObject json) {
        json.put("", this.value);
    }
}
