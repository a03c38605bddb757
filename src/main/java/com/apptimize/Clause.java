/*
 * A clause matches when every condition evaluates to Boolean.TRUE; fromJson reads the clause's
 * conditions and entries and always yields a ConfigClause.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A branch of an experiment condition: it applies when all its conditions hold.
 */
abstract class Clause {
    final List<ConditionRule> conditions;

    Clause(List<ConditionRule> conditions) {
        this.conditions = conditions;
    }

    boolean matches(ConditionContext context) {
        for (ConditionRule condition : conditions) {
            // Any result other than TRUE, including null or a non-Boolean, fails the clause; an
            // empty condition list always matches.
            if (!Boolean.TRUE.equals(condition.evaluate(context))) {
                return false;
            }
        }
        return true;
    }

    abstract JSONObject toJson() throws JSONException;

    static Clause fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<ConditionRule> conditions = new ArrayList<>();
        JSONArray array = json.optJSONArray("conditions");
        // A missing conditions array gives a clause with no conditions, which always matches; the
        // "entries" array is required.
        for (int i = 0; array != null && i < array.length(); i++) {
            conditions.add(ConditionRule.fromJson(array.getJSONObject(i), context));
        }
        return new ConfigClause(conditions, ConfigEntry.parseList(json.getJSONArray("entries")));
    }
}
