/*
 * The three filters are assigned after construction and must be set before the first visit, since
 * visit calls them without null checks.
 */
package com.apptimize;

/**
 * Passes on to the next visitor the tests that the context, id and dependency filters accept.
 */
class ExperimentVisitor implements ConfigWalker.Visitor {
    private final ConfigWalker.Visitor next;
    ContextFilter contextFilter;
    ExcludedIdFilter idFilter;
    DependencyFilter dependencyFilter;

    ExperimentVisitor(ConfigWalker.Visitor next) {
        this.next = next;
    }

    @Override
    public void visit(ActionEvent test) {
        // Checks run context, then id, then dependency, stopping at the first rejection; with no
        // next visitor nothing is checked.
        if (next != null && contextFilter.accept(test) && idFilter.accept(test) && dependencyFilter.accept(test)) {
            next.visit(test);
        }
    }
}
