package com.apptimize;

/**
 * Passes on to the next visitor the tests that the context, id and dependency filters accept.
 */
class ExperimentVisitor implements ConfigWalker.Visitor {
    private final ConfigWalker.Visitor next;
    private ContextFilter contextFilter;
    private ExcludedIdFilter idFilter;
    private DependencyFilter dependencyFilter;

    ExperimentVisitor(ConfigWalker.Visitor next) {
        this.next = next;
    }

    static void _access$1502(ExperimentVisitor visitor, ContextFilter contextFilter) {
        visitor.contextFilter = contextFilter;
    }

    static void _access$1602(ExperimentVisitor visitor, ExcludedIdFilter idFilter) {
        visitor.idFilter = idFilter;
    }

    static void _access$1702(ExperimentVisitor visitor, DependencyFilter dependencyFilter) {
        visitor.dependencyFilter = dependencyFilter;
    }

    @Override
    public void visit(ActionEvent test) {
        if (next != null && contextFilter.accept(test) && idFilter.accept(test) && dependencyFilter.accept(test)) {
            next.visit(test);
        }
    }
}
