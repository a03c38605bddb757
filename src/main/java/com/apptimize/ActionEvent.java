/*
 * Read-only view of one test in a config: the ids and names of the test, experiment and variant,
 * plus phase, start time, group label, conditions and variable values.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * One test of the config: an experiment with the variant this user gets.
 */
interface ActionEvent {
    long getTestId();

    String getTestName();

    long getExperimentId();

    String getExperimentName();

    long getVariantId();

    String getVariantName();

    int getPhase();

    Long getStartTime();

    String getGroupLabel();

    // the test this one depends on, or null
    Long getParentId();

    List<ConditionRule> getConditions();

    // the values this variant sets, and the defaults of the experiment
    Map<String, VariableValue> getVariables();

    Map<String, VariableValue> getDefaults();

    ResolvedVariant getVariant();

    /**
     * By default a test's id is its test id; an implementation may override this to return another
     * value.
     */
    default Long getId() {
        return getTestId();
    }
}
