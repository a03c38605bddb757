/*
 * Concrete TimeoutBuilder whose self() returns this, so chained setters keep the ReportBuilder
 * type.
 */
package com.apptimize;

class ReportBuilder extends TimeoutBuilder<ReportBuilder> {
    protected ReportBuilder(EventType eventType) {
        super(eventType);
    }

    @Override
    protected ReportBuilder self() {
        return this;
    }
}
