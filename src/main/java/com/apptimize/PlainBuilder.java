package com.apptimize;

/**
 * Concrete StringValueBuilder whose self() returns this, so chained setters keep this type.
 */
class PlainBuilder extends StringValueBuilder<PlainBuilder> {
    protected PlainBuilder(EventType config) {
        super(config);
    }

    @Override
    protected PlainBuilder self() {
        return this;
    }
}
