/*
 * Parses one payload item into the path of view descriptions it targets and its timed actions,
 * then turns the two into a RuleEntry. The "path" array is required and is read first, so a
 * missing one throws JSONException before any action is parsed. The "actions" array is optional.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// An item holding a group of timed view changes and the path of view descriptions they apply to.
class ActionBuildFlags extends BuildFlags {
    private static final String[] keys = { "actions", "path" };

    static class ActionGroup {
        final List<TimedAction> actions = new ArrayList<>();
    }

    private final ActionGroup actionGroup = new ActionGroup();
    private final List<PropertyMap> path;

    ActionBuildFlags(JSONObject json) throws JSONException {
        super(json);
        path = PropertyMap.fromJsonArray(json.getJSONArray(keys[1]));
        JSONArray array = json.optJSONArray(keys[0]);
        // A missing actions array leaves the group empty; each entry must be a JSON object, or
        // getJSONObject throws.
        for (int i = 0; array != null && i < array.length(); i++) {
            actionGroup.actions.add(new TimedAction(array.getJSONObject(i)));
        }
    }

    ActionGroup getActionGroup() {
        return actionGroup;
    }

    RuleEntry toRule() {
        // The rule gets its own copy of the action list, typed as Action, so actions added to the
        // group later do not reach rules already made.
        return new RuleEntry(path, new ArrayList<Action>(actionGroup.actions));
    }
}
