/*
 * The concrete EmptyBuilder; self returns this, so chained setters keep this type.
 */
package com.apptimize;

class EmptyBuilderImpl extends EmptyBuilder<EmptyBuilderImpl> {
    protected EmptyBuilderImpl(EventType config) {
        super(config);
    }

    @Override
    protected EmptyBuilderImpl self() {
        return this;
    }
}
