/*
 * Routes each typed visit overload of Visitor to the single abstract visit(Visitable), so a
 * subclass handles every item kind in one method. The boolean that method returns is passed
 * straight back to the caller.
 */
package com.apptimize;

abstract public class AbstractVisitor implements Visitor {
    /**
     * Every overload below ends here. The cast in each picks this method, because without it the
     * call would resolve to the same overload and recurse forever.
     */
    abstract public boolean visit(Visitable visitable);

    @Override
    public boolean visit(EventItem visitable) {
        return visit((Visitable) visitable);
    }

    @Override
    public boolean visit(UserAttributeItem visitable) {
        return visit((Visitable) visitable);
    }

    @Override
    public boolean visit(ProgressionItem visitable) {
        return visit((Visitable) visitable);
    }

    @Override
    public boolean visit(TrackItem visitable) {
        return visit((Visitable) visitable);
    }

    @Override
    public boolean visit(UpdateItem visitable) {
        return visit((Visitable) visitable);
    }

    @Override
    public boolean visit(ReturnCheckItem visitable) {
        return visit((Visitable) visitable);
    }

    @Override
    public boolean visit(SessionItem visitable) {
        return visit((Visitable) visitable);
    }

    @Override
    public boolean visit(ExperimentItem visitable) {
        return visit((Visitable) visitable);
    }
}
