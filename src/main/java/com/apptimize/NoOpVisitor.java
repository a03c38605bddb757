/*
 * A Visitor that answers false for every item kind and does nothing else, so it can fill any
 * visitor slot. Placed first in an OrVisitor, its false result always hands the item on to the
 * second visitor.
 */
package com.apptimize;

public class NoOpVisitor implements Visitor {

    @Override
    public boolean visit(EventItem event) {
        return false;
    }

    @Override
    public boolean visit(SessionItem session) {
        return false;
    }

    @Override
    public boolean visit(UserAttributeItem userAttr) {
        return false;
    }

    @Override
    public boolean visit(ProgressionItem progression) {
        return false;
    }

    @Override
    public boolean visit(TrackItem track) {
        return false;
    }

    @Override
    public boolean visit(UpdateItem update) {
        return false;
    }

    @Override
    public boolean visit(ReturnCheckItem returnChecker) {
        return false;
    }

    @Override
    public boolean visit(ExperimentItem experiment) {
        return false;
    }
}
