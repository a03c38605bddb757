/*
 * Parses a metadata JSON object once, in the constructor, into typed lists. The original JSON is
 * kept for toJson and for the percentage, which is read again on each call. Each top-level section
 * is optional, and a missing key leaves its list empty. A present array with a non-object element
 * throws JSONException, as do missing label, items or variant fields. fromJson is the entry point
 * and rejects null; the getters return the stored lists themselves, not copies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata downloaded from the config server: its version, key code, experiment definitions,
 * conditions, audiences, tests, conditional variants, variable groups and rollout percentage.
 */
class MetaData extends TestConfig {
    /**
     * Looked up by index: 0 and 1 are header ints, 2 to 6 list sections, 7 to 9 fields of a
     * conditional variant, 10 to 12 variable-group sections, and 13 the percentage; reordering
     * this array changes every lookup.
     */
    private static final String[] keys = { "version", "keyCode", "definitions", "conditions", "audiences", "tests",
            "conditionalVariants", "any", "all", "variant", "variableGroups", "label", "items", "percentage" };

    private final JSONObject json;
    private final int version;
    private final int keyCode;
    private final List<ExperimentDefinition> definitions = new ArrayList<>();
    private final List<ConditionRule> conditions = new ArrayList<>();
    private final List<AudienceRule> attributes = new ArrayList<>();
    private final List<ActionEvent> tests = new ArrayList<>();
    private final List<ConditionalVariant> conditionalVariants = new ArrayList<>();
    private final List<VariableGroup> variableGroups = new ArrayList<>();

    private MetaData(JSONObject json, SdkContext context) throws JSONException {
        this.json = json;
        // optInt gives 0 when the key is missing or not numeric, so version and keyCode never make
        // parsing fail.
        this.version = json.optInt(keys[0]);
        this.keyCode = json.optInt(keys[1]);
        JSONArray array = json.optJSONArray(keys[2]);
        // The null check sits in the loop condition, so an absent array means zero iterations
        // instead of a NullPointerException.
        for (int i = 0; array != null && i < array.length(); i++) {
            definitions.add(ExperimentDefinition.fromJson(array.getJSONObject(i), context));
        }
        conditions.addAll(conditions(json, keys[3], context));
        array = json.optJSONArray(keys[4]);
        for (int i = 0; array != null && i < array.length(); i++) {
            attributes.add(AudienceRule.fromJson(array.getJSONObject(i), context));
        }
        array = json.optJSONArray(keys[5]);
        for (int i = 0; array != null && i < array.length(); i++) {
            // Tests are built through TestEntry but stored and returned as ActionEvent.
            tests.add(TestEntry.fromJson(array.getJSONObject(i), context));
        }
        array = json.optJSONArray(keys[6]);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Each conditional variant takes its any and all rule lists, either of which may be
            // empty, plus a variant object that must be present, because getJSONObject throws when
            // it is missing.
            conditionalVariants.add(new ConditionalVariant(conditions(item, keys[7], context),
                    conditions(item, keys[8], context), new ResolvedVariant(item.getJSONObject(keys[9]))));
        }
        array = json.optJSONArray(keys[10]);
        for (int i = 0; array != null && i < array.length(); i++) {
            variableGroups.add(group(array.getJSONObject(i), context));
        }
    }

    private static List<ConditionRule> conditions(JSONObject json, String key, SdkContext context) throws JSONException {
        List<ConditionRule> rules = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            rules.add(ConditionRule.fromJson(array.getJSONObject(i), context));
        }
        return rules;
    }

    // A group of values under a label: the values that a test's winner ships as the defaults.
    private static VariableGroup group(JSONObject json, SdkContext context) throws JSONException {
        // Unlike the top-level sections, label and items are required: getString and getJSONArray
        // throw JSONException when either is absent.
        final String label = json.getString(keys[11]);
        final List<VariableEntry> items = new ArrayList<>();
        JSONArray array = json.getJSONArray(keys[12]);
        for (int i = 0; i < array.length(); i++) {
            items.add(ValueParser.parse(array.getJSONObject(i), context));
        }
        // The anonymous group captures the final label and items; getItems returns that same list
        // on every call.
        return new VariableGroup() {
            public Iterable<VariableEntry> getItems() {
                return items;
            }

            public String getLabel() {
                return label;
            }
        };
    }

    static MetaData fromJson(JSONObject json, SdkContext context) throws JSONException {
        if (json == null) {
            // A null input fails at once with MetaDataException instead of reaching the
            // constructor.
            throw new MetaDataException("no metadata");
        }
        return new MetaData(json, context);
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public List<ConditionRule> getConditions() {
        return conditions;
    }

    @Override
    public List<ConditionalVariant> getConditionalVariants() {
        return conditionalVariants;
    }

    @Override
    public List<AudienceRule> getAttributes() {
        return attributes;
    }

    @Override
    public ActionEvent getTest(Long id) {
        for (ActionEvent test : tests) {
            // A null id matches nothing, so null comes back; otherwise the first test with that
            // id, in array order, is returned.
            if (id != null && test.getTestId() == id) {
                return test;
            }
        }
        return null;
    }

    @Override
    public List<ActionEvent> getAllTests() {
        return tests;
    }

    @Override
    public List<VariableGroup> getVariableGroups() {
        return variableGroups;
    }

    @Override
    public JSONObject toJson() {
        // Returns the same JSONObject that was parsed, not a rebuilt one, so changes made to it
        // show up here and in getPercentage.
        return json;
    }

    @Override
    public List<Flags> getTargets() {
        // Builds a new list on each call, joining every definition's targets in definition order
        // and keeping duplicates.
        List<Flags> targets = new ArrayList<>();
        for (ExperimentDefinition definition : definitions) {
            targets.addAll(definition.getTargets());
        }
        return targets;
    }

    @Override
    public int getPercentage() {
        // Defaults to 100 when the key is missing or not numeric; for example, {"percentage": 25}
        // gives 25.
        return json.optInt(keys[13], 100);
    }

    @Override
    public List<String> getNames() {
        // Like getTargets, builds a new list on each call, with names in definition order and
        // duplicates kept.
        List<String> names = new ArrayList<>();
        for (ExperimentDefinition definition : definitions) {
            names.addAll(definition.getNames());
        }
        return names;
    }
}
