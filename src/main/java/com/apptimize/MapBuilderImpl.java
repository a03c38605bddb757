package com.apptimize;

/**
 * Concrete MapBuilder whose self() returns this, so chained setters keep this type.
 */
class MapBuilderImpl extends MapBuilder<MapBuilderImpl> {

    protected MapBuilderImpl(EventType config) {
        super(config);
    }

    @Override
    protected MapBuilderImpl self() {
        return this;
    }


}
