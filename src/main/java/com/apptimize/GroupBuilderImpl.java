/*
 * Concrete CallbackBuilder whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class GroupBuilderImpl extends CallbackBuilder<GroupBuilderImpl> {
    protected GroupBuilderImpl(EventType config) {
        super(config);
    }

    @Override
    protected GroupBuilderImpl self() {
        return this;
    }
}
