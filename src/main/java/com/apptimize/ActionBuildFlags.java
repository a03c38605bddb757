package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// An item holding a group of timed view changes.
class ActionBuildFlags extends BuildFlags {
    private static final String[] keys = { "actions" };

    static class ActionGroup {
        final List<TimedAction> actions = new ArrayList<>();
    }

    private final ActionGroup actionGroup = new ActionGroup();

    ActionBuildFlags(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray(keys[0]);
        for (int i = 0; array != null && i < array.length(); i++) {
            actionGroup.actions.add(new TimedAction(array.getJSONObject(i)));
        }
    }

    ActionGroup getActionGroup() {
        return actionGroup;
    }
}
