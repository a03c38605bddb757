/*
 * Visitable base whose accept hands itself to visitor.visit and returns that result.
 */
package com.apptimize;

abstract class ExperimentItem implements Visitable {
    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }
}
