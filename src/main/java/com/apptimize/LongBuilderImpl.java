package com.apptimize;

/**
 * Concrete LongKeyedBuilder whose self() returns this, so chained setters keep this type.
 */
class LongBuilderImpl extends LongKeyedBuilder<LongBuilderImpl> {
    protected LongBuilderImpl(EventType config) {
        super(config);
    }

    @Override
    protected LongBuilderImpl self() {
        return this;
    }
}
