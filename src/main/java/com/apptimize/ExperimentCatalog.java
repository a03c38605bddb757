/*
 * Read access to experiments by id, to all experiments, and to variable groups.
 */
package com.apptimize;

import java.util.List;

interface ExperimentCatalog {
    ActionEvent getExperiment(Long id);

    List<ActionEvent> getExperiments();

    List<VariableGroup> getVariableGroups();
}
