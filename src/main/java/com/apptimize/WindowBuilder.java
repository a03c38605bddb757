package com.apptimize;

/**
 * Concrete TimedRequestBuilder whose self() returns this, so chained setters keep this type.
 */
class WindowBuilder extends TimedRequestBuilder<WindowBuilder> {
    protected WindowBuilder(EventType config) {
        super(config);
    }

    @Override
    protected WindowBuilder self() {
        return this;
    }
}
