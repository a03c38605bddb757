package com.apptimize;

import org.json.JSONObject;

public class JsonNullConverter implements JsonConverter<Object, JsonModel> {
    @Override
    public Object toJson(JsonModel hidden) {
        return JSONObject.NULL;
    }

    @Override
    public JsonModel fromJson(Object json) {
        return new JsonModel();
    }

    @Override
    public Class<Object> getJsonType() {
        return Object.class;
    }

    @Override
    public Class<JsonModel> getModelType() {
        return JsonModel.class;
    }
}
