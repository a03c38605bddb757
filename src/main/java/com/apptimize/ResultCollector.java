/*
 * Visitor that gathers matched names into a HashSet, so duplicates collapse; every visit returns
 * false.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects the names of what an evaluation matched.
 */
class ResultCollector extends AbstractVisitor {
    private final ConditionContext context;
    private final Set<String> results = new HashSet<>();

    ResultCollector(ConditionContext context) {
        this.context = context;
    }

    static ResultCollector create() {
        return new ResultCollector(null);
    }

    void add(String name) {
        results.add(name);
    }

    /**
     * A read-only view, not a copy: names added later still show through it.
     */
    Set<String> getResults() {
        return Collections.unmodifiableSet(results);
    }

    public boolean visit(AudienceRule rule) {
        // With no context, as from create(), every rule is taken without evaluation. Otherwise
        // only a Boolean.TRUE answer counts, so false or null leaves the rule out.
        if (context == null || Boolean.TRUE.equals(rule.evaluate(context, Collections.<String, Boolean>emptyMap()))) {
            results.add(rule.getName());
        }
        return false;
    }

    public boolean visit(ConfigPayload2 payload) {
        return false;
    }

    @Override
    public boolean visit(Visitable visitable) {
        return false;
    }
}
