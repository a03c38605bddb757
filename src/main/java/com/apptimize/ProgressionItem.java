/*
 * Visitable base whose accept passes this to visitor.visit and returns its answer.
 */
package com.apptimize;

abstract class ProgressionItem implements Visitable {
    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }
}
