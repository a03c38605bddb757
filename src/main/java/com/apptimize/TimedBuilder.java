/*
 * Concrete ItemsBuilder whose self() returns this, so setter chains keep the TimedBuilder type.
 */
package com.apptimize;

class TimedBuilder extends ItemsBuilder<TimedBuilder> {
    protected TimedBuilder(EventType config) {
        super(config);
    }

    @Override
    protected TimedBuilder self() {
        return this;
    }
}
