/*
 * Gathers into a set the names of tests that pass both an id filter and a context filter, so
 * repeated names collapse into one entry.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the names of the tests whose conditions hold.
 */
class ConditionCollector implements ConfigWalker.Visitor {
    final Set<String> names = new HashSet<>();
    /**
     * Both filters start null and must be assigned before visit is called.
     */
    ExcludedIdFilter idFilter;
    ContextFilter contextFilter;

    @Override
    public void visit(ActionEvent test) {
        if (idFilter.accept(test) && contextFilter.accept(test)) {
            names.add(test.getTestName());
        }
    }
}
