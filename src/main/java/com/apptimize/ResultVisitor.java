package com.apptimize;

class ResultVisitor implements ConfigWalker.Visitor {
    private final ResultCollector results;
    private DependencyFilter dependencyFilter;

    ResultVisitor(ResultCollector results) {
        this.results = results;
    }

    static void _access$1802(ResultVisitor visitor, DependencyFilter dependencyFilter) {
        visitor.dependencyFilter = dependencyFilter;
    }

    @Override
    public void visit(ActionEvent test) {
        if (dependencyFilter.accept(test)) {
            results.add(test.getTestName());
        }
    }
}
