/*
 * Combines two visitors with short-circuit OR.
 */
package com.apptimize;

public class OrVisitor extends AbstractVisitor {
    protected Visitor first, second;

    public OrVisitor(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(Visitable visitable) {
        // The second visitor is asked only when the first returns false.
        return visitable.accept(first) ? true : visitable.accept(second);
    }
}
