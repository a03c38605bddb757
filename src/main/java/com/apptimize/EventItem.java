/*
 * accept hands this item to visitor.visit and returns the visitor's answer.
 */
package com.apptimize;

abstract class EventItem implements Visitable {
    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }
}
