/*
 * Closes the self-type loop by returning itself from self, so chained calls keep this type.
 */
package com.apptimize;

class SimpleEventBuilderImpl extends SimpleEventBuilder<SimpleEventBuilderImpl> {
    protected SimpleEventBuilderImpl(EventType config) {
        super(config);
    }

    @Override
    protected SimpleEventBuilderImpl self() {
        return this;
    }
}
