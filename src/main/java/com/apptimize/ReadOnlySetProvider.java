/*
 * Exposes ExperimentManager2's map from string keys to sets of strings by returning whatever
 * getExperiments gives, without copying or wrapping it.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class ReadOnlySetProvider {

    final ExperimentManager2 manager;

    public ReadOnlySetProvider(ExperimentManager2 manager) {
        this.manager = manager;
    }

    public Map<String, Set<String>> getTagSets() {
        return manager.getExperiments();
    }
}
