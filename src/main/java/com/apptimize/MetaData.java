package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata downloaded from the config server: its version, key code, experiment definitions,
 * conditions and audiences.
 */
class MetaData extends TestConfig {
    private static final String[] keys = { "", "", "", "", "", "" };

    private final JSONObject json;
    private final int version;
    private final int keyCode;
    private final List<ExperimentDefinition> definitions = new ArrayList<>();
    private final List<ConditionRule> conditions = new ArrayList<>();
    private final List<AudienceRule> attributes = new ArrayList<>();
    private final List<ActionEvent> tests = new ArrayList<>();

    private MetaData(JSONObject json, SdkContext context) throws JSONException {
        this.json = json;
        this.version = json.optInt(keys[0]);
        this.keyCode = json.optInt(keys[1]);
        JSONArray array = json.optJSONArray(keys[2]);
        for (int i = 0; array != null && i < array.length(); i++) {
            definitions.add(ExperimentDefinition.fromJson(array.getJSONObject(i), context));
        }
        array = json.optJSONArray(keys[3]);
        for (int i = 0; array != null && i < array.length(); i++) {
            conditions.add(ConditionRule.fromJson(array.getJSONObject(i), context));
        }
        array = json.optJSONArray(keys[4]);
        for (int i = 0; array != null && i < array.length(); i++) {
            attributes.add(AudienceRule.fromJson(array.getJSONObject(i), context));
        }
        array = json.optJSONArray(keys[5]);
        for (int i = 0; array != null && i < array.length(); i++) {
            tests.add(TestEntry.fromJson(array.getJSONObject(i), context));
        }
    }

    static MetaData fromJson(JSONObject json, SdkContext context) throws JSONException {
        if (json == null) {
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
        return Collections.emptyList();
    }

    @Override
    public List<AudienceRule> getAttributes() {
        return attributes;
    }

    @Override
    public ActionEvent getTest(Long id) {
        for (ActionEvent test : tests) {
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
        return Collections.emptyList();
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

    @Override
    public List<Flags> getTargets() {
        List<Flags> targets = new ArrayList<>();
        for (ExperimentDefinition definition : definitions) {
            targets.addAll(definition.getTargets());
        }
        return targets;
    }

    @Override
    public int getPercentage() {
        return 100;
    }

    @Override
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (ExperimentDefinition definition : definitions) {
            names.addAll(definition.getNames());
        }
        return names;
    }
}
