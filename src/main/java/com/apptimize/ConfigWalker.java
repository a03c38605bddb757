/*
 * Walks every test of a server config and passes each one that all added filters accept to the
 * visitor. It also records the ids of the tests it visited. Filters are added before walk is
 * called, and wasVisited answers from ids gathered by every walk so far.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks the tests of a config and hands each one that all its filters accept to a visitor.
 */
class ConfigWalker {
    interface Filter {
        boolean accept(ActionEvent test);
    }

    interface Visitor {
        void visit(ActionEvent test);
    }

    final String appId;
    final String sessionId;
    private final Visitor visitor;
    /**
     * Checked in the order added; the first filter that rejects a test stops the check.
     */
    private final List<Filter> filters = new ArrayList<>();
    /**
     * Accumulates across walks and is never cleared, so a test visited by one walk still counts as
     * visited in later ones.
     */
    private final Set<Long> visited = new HashSet<>();

    ConfigWalker(String appId, String sessionId, Visitor visitor) {
        this.appId = appId;
        this.sessionId = sessionId;
        this.visitor = visitor;
    }

    /**
     * Returns this walker, so calls can be chained.
     */
    ConfigWalker addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    boolean wasVisited(Long testId) {
        return visited.contains(testId);
    }

    void walk(ServerConfig config) {
        for (ActionEvent test : config.getAllTests()) {
            if (accepts(test)) {
                // The id is recorded before the visitor runs, so the visitor can already see it
                // through wasVisited.
                visited.add(test.getTestId());
                visitor.visit(test);
            }
        }
    }

    private boolean accepts(ActionEvent test) {
        for (Filter filter : filters) {
            if (!filter.accept(test)) {
                return false;
            }
        }
        // With no filters every test is accepted.
        return true;
    }
}
