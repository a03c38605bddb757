/*
 * Parses one test from a JSON object in the constructor and exposes the fields read-only. The ids,
 * names and variant fields are required and throw JSONException when missing. Phase, start time,
 * group label, parent id, conditions, variables, defaults and the resolved variant are optional.
 * Nested conditions and values are parsed with the SDK context, so a failure in any of them aborts
 * the whole entry.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One test of a downloaded config, read from its JSON: ids, names, phase, the variant and its values.
 */
class TestEntry implements ActionEvent {
    /**
     * The keys are listed in the order the constructor reads them, so each index matches one
     * field.
     */
    private static final String[] keys = { "testId", "testName", "experimentId", "experimentName", "variantId",
            "variantName", "phase", "startTime", "groupLabel", "parentId", "conditions", "variables", "defaults",
            "variant" };

    private final long testId;
    private final String testName;
    private final long experimentId;
    private final String experimentName;
    private final long variantId;
    private final String variantName;
    private final int phase;
    private final Long startTime;
    private final String groupLabel;
    private final Long parentId;
    private final List<ConditionRule> conditions = new ArrayList<>();
    private final Map<String, VariableValue> variables;
    private final Map<String, VariableValue> defaults;
    private final ResolvedVariant variant;

    private TestEntry(JSONObject json, SdkContext context) throws JSONException {
        testId = json.getLong(keys[0]);
        testName = json.getString(keys[1]);
        experimentId = json.getLong(keys[2]);
        experimentName = json.getString(keys[3]);
        variantId = json.getLong(keys[4]);
        variantName = json.getString(keys[5]);
        // A missing phase becomes -1.
        phase = json.optInt(keys[6], -1);
        // An absent start time stays null rather than 0, and the parent id below works the same
        // way, so callers can tell "missing" apart from zero.
        startTime = json.has(keys[7]) ? json.getLong(keys[7]) : null;
        // With a null default, a missing label gives null rather than an empty string.
        groupLabel = json.optString(keys[8], null);
        parentId = json.has(keys[9]) ? json.getLong(keys[9]) : null;
        JSONArray array = json.optJSONArray(keys[10]);
        // The null check sits in the loop condition, so a missing conditions array leaves the list
        // empty instead of throwing.
        for (int i = 0; array != null && i < array.length(); i++) {
            conditions.add(ConditionRule.fromJson(array.getJSONObject(i), context));
        }
        // Missing variables or defaults objects give empty maps, never null.
        variables = values(json.optJSONObject(keys[11]), context);
        defaults = values(json.optJSONObject(keys[12]), context);
        JSONObject resolved = json.optJSONObject(keys[13]);
        // Without a resolved variant object, the variant stays null.
        variant = resolved == null ? null : new ResolvedVariant(resolved);
    }

    private static Map<String, VariableValue> values(JSONObject json, SdkContext context) throws JSONException {
        Map<String, VariableValue> values = new HashMap<>();
        // A null object yields a null iterator, and the loop ends at once.
        for (Iterator<String> names = json == null ? null : json.keys(); names != null && names.hasNext(); ) {
            String name = names.next();
            // Each value must itself be a JSON object; any other type makes getJSONObject throw.
            values.put(name, ValueParser.parse(json.getJSONObject(name), context));
        }
        return values;
    }

    static TestEntry fromJson(JSONObject json, SdkContext context) throws JSONException {
        return new TestEntry(json, context);
    }

    public long getTestId() { return testId; }

    public String getTestName() { return testName; }

    public long getExperimentId() { return experimentId; }

    public String getExperimentName() { return experimentName; }

    public long getVariantId() { return variantId; }

    public String getVariantName() { return variantName; }

    public int getPhase() { return phase; }

    public Long getStartTime() { return startTime; }

    public String getGroupLabel() { return groupLabel; }

    public Long getParentId() { return parentId; }

    /**
     * Returns the mutable list itself.
     */
    public List<ConditionRule> getConditions() { return conditions; }

    public Map<String, VariableValue> getVariables() { return variables; }

    public Map<String, VariableValue> getDefaults() { return defaults; }

    public ResolvedVariant getVariant() { return variant; }
}
