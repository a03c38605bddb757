package com.apptimize;

/**
 * Concrete SetBuilder whose self() returns this, so chained setters keep this type.
 */
class ListBuilderImpl extends SetBuilder<ListBuilderImpl> {
    protected ListBuilderImpl(EventType config) {
        super(config);
    }

    @Override
    protected ListBuilderImpl self() {
        return this;
    }
}
