/*
 * Concrete builder that closes the recursive type by returning itself from self().
 */
package com.apptimize;

class IdListBuilderImpl extends IdListBuilder<IdListBuilderImpl> {
    protected IdListBuilderImpl(EventType config) {
        super(config);
    }

    @Override
    protected IdListBuilderImpl self() {
        return this;
    }
}
