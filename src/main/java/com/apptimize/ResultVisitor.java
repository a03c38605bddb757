/*
 * Adds each visited test's name to the collector when dependencyFilter accepts it; that field must
 * be set before visiting.
 */
package com.apptimize;

class ResultVisitor implements ConfigWalker.Visitor {
    private final ResultCollector results;
    DependencyFilter dependencyFilter;

    ResultVisitor(ResultCollector results) {
        this.results = results;
    }

    @Override
    public void visit(ActionEvent test) {
        if (dependencyFilter.accept(test)) {
            results.add(test.getTestName());
        }
    }
}
