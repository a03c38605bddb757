/*
 * The base for double dispatch: accept hands this item to the visitor and returns its answer.
 */
package com.apptimize;

abstract class SessionItem implements Visitable {
    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }
}
