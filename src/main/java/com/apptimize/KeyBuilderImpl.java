package com.apptimize;

/**
 * Concrete StringKeyedBuilder whose self() returns this, so chained setters keep this type.
 */
class KeyBuilderImpl extends StringKeyedBuilder<KeyBuilderImpl> {
    protected KeyBuilderImpl(EventType config) {
        super(config);
    }

    @Override
    protected KeyBuilderImpl self() {
        return this;
    }
}
