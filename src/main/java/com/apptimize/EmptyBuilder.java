/*
 * A self-typed builder whose build turns its collected fields into an EmptyEvent; subclasses
 * supply self.
 */
package com.apptimize;

public abstract class EmptyBuilder<T extends EmptyBuilder<T>> extends AbstractBuilder<T, EmptyEvent> {
    public EmptyBuilder(EventType config) {
        super(config);
    }

    @Override
    public EmptyEvent build() {
        return new EmptyEvent(this);
    }
}
