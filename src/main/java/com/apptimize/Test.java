/*
 * A preview test parsed from JSON. Each element of the required variants array is parsed by
 * ConfigPayload2.fromJson with the SDK context, in array order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A test pushed by the dashboard for preview: its variants.
class Test {
    private static final String[] keys = {"variants"};
    private final List<Variant> variants;

    Test(List<Variant> variants) {
        this.variants = variants;
    }

    static Test fromJson(JSONObject json, SdkContext context) throws JSONException {
        JSONArray array = json.getJSONArray(keys[0]);
        List<Variant> variants = new ArrayList<Variant>();
        for (int i = 0; i < array.length(); i++) {
            variants.add(ConfigPayload2.fromJson(array.getJSONObject(i), context));
        }
        return new Test(variants);
    }

    /**
     * Returns the held list itself, not a copy.
     */
    List<Variant> getVariants() {
        return variants;
    }
}
