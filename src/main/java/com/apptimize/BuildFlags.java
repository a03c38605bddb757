/*
 * Keeps an item's JSON as given and returns it unchanged for serialization. fromJson always builds
 * an ActionBuildFlags, whatever the JSON holds. As a leaf of the config tree, an item passes
 * itself to the visitor and has no child nodes.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a variant's payload, kept with its JSON.
 */
abstract class BuildFlags implements ChangeEvent {
    // when set, loops over items stop after the first one
    static boolean enabled;

    final JSONObject json;

    BuildFlags(JSONObject json) {
        this.json = json;
    }

    static BuildFlags fromJson(JSONObject json, SdkContext context) throws JSONException {
        return new ActionBuildFlags(json);
    }

    // A name as user messages quote it.
    static String format(String name) {
        return "'" + name + "'";
    }

    JSONObject toJson() {
        return json;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ChangeEvent> getChangeEvents() {
        return Collections.emptyList();
    }
}
