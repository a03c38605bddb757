package com.apptimize;

/**
 * Concrete IntKeyedBuilder whose self() returns this, so chained setters keep this type.
 */
class IntBuilderImpl extends IntKeyedBuilder<IntBuilderImpl> {
    protected IntBuilderImpl(EventType config) {
        super(config);
    }

    @Override
    protected IntBuilderImpl self() {
        return this;
    }
}
