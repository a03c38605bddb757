/*
 * A config tree item that calls the visitor's UpdateItem overload, whose result decides whether
 * the walk stops.
 */
package com.apptimize;

abstract class UpdateItem implements Visitable {
    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }
}
