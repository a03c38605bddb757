/*
 * Adapts the server's test list to the catalog: getTests and getExperiments both answer with
 * getAllTests, and getExperiment(id) with getTest(id). accept hands the whole config to the
 * walker. fromJson delegates parsing to MetaData.fromJson and lets JSONException through.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config from the server: its tests, the conditions on them and the audiences they target.
 */
abstract class ServerConfig extends BaseConfig implements ExperimentCatalog {
    public abstract List<ConditionRule> getConditions();

    public abstract List<ConditionalVariant> getConditionalVariants();

    public abstract List<AudienceRule> getAttributes();

    public abstract ActionEvent getTest(Long id);

    public abstract List<ActionEvent> getAllTests();

    @Override
    public List<ActionEvent> getTests() {
        return getAllTests();
    }

    @Override
    public ActionEvent getExperiment(Long id) {
        return getTest(id);
    }

    @Override
    public List<ActionEvent> getExperiments() {
        return getAllTests();
    }

    void accept(ConfigWalker walker) {
        walker.walk(this);
    }

    static ServerConfig fromJson(JSONObject json, SdkContext context) throws JSONException {
        return MetaData.fromJson(json, context);
    }
}
