/*
 * Used as a ConfigWalker visitor, it fills the caller's maps with default values and with the id
 * of the test that supplied each one.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Collects the default values of the tests a walk accepts.
 */
class DefaultsCollector implements ConfigWalker.Visitor {
    private final Map<String, VariableValue> values;
    private final Map<String, Long> valueSources;
    private final List<ResolvedVariant> variants;
    private final SdkContext context;
    DefaultsFilter defaultsFilter;
    ContextFilter contextFilter;

    DefaultsCollector(Map<String, VariableValue> values, Map<String, Long> valueSources, List<ResolvedVariant> variants,
            SdkContext context) {
        this.values = values;
        this.valueSources = valueSources;
        this.variants = variants;
        this.context = context;
    }

    @Override
    public void visit(ActionEvent test) {
        // Both filter fields must be set before a walk starts; a null one throws here.
        if (!defaultsFilter.accept(test) || !contextFilter.accept(test)) {
            return;
        }
        for (Map.Entry<String, VariableValue> entry : test.getDefaults().entrySet()) {
            // The first accepted test to define a key wins: if tests 5 and then 9 both define
            // "color", values keeps test 5's value and valueSources maps "color" to 5.
            if (!values.containsKey(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
                valueSources.put(entry.getKey(), test.getTestId());
            }
        }
    }
}
