package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the names of the tests whose conditions hold.
 */
class ConditionCollector implements ConfigWalker.Visitor {
    private final Set<String> names = new HashSet<>();
    private ExcludedIdFilter idFilter;
    private ContextFilter contextFilter;

    static void _access$602(ConditionCollector collector, ExcludedIdFilter idFilter) {
        collector.idFilter = idFilter;
    }

    static void _access$702(ConditionCollector collector, ContextFilter contextFilter) {
        collector.contextFilter = contextFilter;
    }

    static Set<String> _access$800(ConditionCollector collector) {
        return collector.names;
    }

    @Override
    public void visit(ActionEvent test) {
        if (idFilter.accept(test) && contextFilter.accept(test)) {
            names.add(test.getTestName());
        }
    }
}
