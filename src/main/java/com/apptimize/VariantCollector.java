/*
 * Fills maps, sets and lists that the caller creates and owns, so the results are read from them
 * after the walk, not from this object. The dependency filter is a field assigned after
 * construction, and it must be set before the first visit.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Enrolls the tests a walk accepts: their ids, variable values and variants, and the events they handle.
 */
class VariantCollector implements ConfigWalker.Visitor {
    private final Map<Long, ExperimentEvent> events;
    private final Map<Long, ExperimentEvent> handledEvents;
    private final Set<Long> enrolledIds;
    private final Map<String, VariableValue> values;
    private final Map<String, Long> valueSources;
    private final List<ResolvedVariant> variants;
    private final SdkContext context;
    SeenFilter seenFilter;
    DependencyFilter dependencyFilter;

    VariantCollector(Map<Long, ExperimentEvent> events, Map<Long, ExperimentEvent> handledEvents,
            Set<Long> enrolledIds, Map<String, VariableValue> values, Map<String, Long> valueSources,
            List<ResolvedVariant> variants, SdkContext context) {
        this.events = events;
        this.handledEvents = handledEvents;
        this.enrolledIds = enrolledIds;
        this.values = values;
        this.valueSources = valueSources;
        this.variants = variants;
        this.context = context;
    }

    @Override
    public void visit(ActionEvent test) {
        // A test the filter rejects leaves every collection untouched.
        if (!dependencyFilter.accept(test)) {
            return;
        }
        long testId = test.getTestId();
        enrolledIds.add(testId);
        // Later tests overwrite earlier ones. If tests 7 then 9 both set color, values holds 9's
        // value and valueSources maps color to 9.
        for (Map.Entry<String, VariableValue> entry : test.getVariables().entrySet()) {
            values.put(entry.getKey(), entry.getValue());
            valueSources.put(entry.getKey(), testId);
        }
        // A test without a variant still counts as enrolled and still contributes its variables.
        if (test.getVariant() != null) {
            variants.add(test.getVariant());
        }
        // The event is copied into handledEvents, not removed from events.
        ExperimentEvent event = events.get(testId);
        if (event != null) {
            handledEvents.put(testId, event);
        }
    }
}
