/*
 * A clause that pairs conditions with config entries and serializes both as arrays in one JSON
 * object.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigClause extends Clause {
    private final List<ConfigEntry> entries;

    ConfigClause(List<ConditionRule> conditions, List<ConfigEntry> entries) {
        super(conditions);
        this.entries = entries;
    }

    List<ConfigEntry> getEntries() {
        return entries;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // conditions is the field inherited from Clause; each list is converted by its type's
        // static array helper.
        json.put("conditions", ConditionRule.toJsonArray(conditions));
        json.put("entries", ConfigEntry.toJsonArray(entries));
        return json;
    }
}
