/*
 * Converts in both directions while ignoring the input: forward always yields a new JsonModel and
 * reverse always yields JSONObject.NULL.
 */
package com.apptimize;

import org.json.JSONObject;

public class JsonNullConverter implements JsonConverter<Object, JsonModel> {
    @Override
    public Object reverse(JsonModel hidden) {
        return JSONObject.NULL;
    }

    @Override
    public JsonModel forward(Object json) {
        return new JsonModel();
    }

    @Override
    public Class<Object> getInputType() {
        return Object.class;
    }

    @Override
    public Class<JsonModel> getOutputType() {
        return JsonModel.class;
    }
}
