/*
 * Passes each visited test to two visitors, always the first and then the second, so one walk can
 * feed two consumers.
 */
package com.apptimize;

class CompositeVisitor implements ConfigWalker.Visitor {
    private final ConfigWalker.Visitor first;
    private final ConfigWalker.Visitor second;

    CompositeVisitor(ConfigWalker.Visitor first, ConfigWalker.Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(ActionEvent test) {
        first.visit(test);
        second.visit(test);
    }
}
