/*
 * Parses, holds and writes back an ordered clause list with an optional fallback clause. fromJson
 * reads the required "clauses" array in order, handing each element with the SdkContext to
 * Clause.fromJson, and then the optional "fallback" object; toJson writes the same shape, so a
 * round trip keeps clause order and the presence or absence of a fallback.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clauses tried in order, and the clause that applies when none matches.
 */
class ExperimentCondition {
    private final List<Clause> clauses;
    private final Clause fallback;

    ExperimentCondition(List<Clause> clauses, Clause fallback) {
        this.clauses = clauses;
        this.fallback = fallback;
    }

    static ExperimentCondition fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<Clause> clauses = new ArrayList<>();
        // getJSONArray throws JSONException when "clauses" is missing or not an array, so a
        // condition always has a clause list, possibly empty.
        JSONArray array = json.getJSONArray("clauses");
        for (int i = 0; i < array.length(); i++) {
            clauses.add(Clause.fromJson(array.getJSONObject(i), context));
        }
        // optJSONObject gives null when the key is absent or not an object, which leaves the
        // fallback null.
        JSONObject fallback = json.optJSONObject("fallback");
        return new ExperimentCondition(clauses, fallback == null ? null : Clause.fromJson(fallback, context));
    }

    List<Clause> getClauses() {
        return clauses;
    }

    Clause getFallback() {
        return fallback;
    }

    JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Clause clause : clauses) {
            array.put(clause.toJson());
        }
        JSONObject json = new JSONObject();
        json.put("clauses", array);
        // The key is left out when there is no fallback, so fromJson reads it back as null.
        if (fallback != null) {
            json.put("fallback", fallback.toJson());
        }
        return json;
    }
}
