/*
 * Wraps the ExperimentDefinition parsed from JSON; fromJson hands the whole object and the
 * SdkContext to ExperimentDefinition.fromJson.
 */
package com.apptimize;

import org.json.JSONObject;

class ExperimentDetails {
    final ExperimentDefinition definition;

    ExperimentDetails(ExperimentDefinition definition) {
        this.definition = definition;
    }

    static ExperimentDetails fromJson(JSONObject json, SdkContext context) {
        return new ExperimentDetails(ExperimentDefinition.fromJson(json, context));
    }
}
