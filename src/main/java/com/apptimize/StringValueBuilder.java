/*
 * Adds a String value to the shared settings and builds an AppIdEvent from this builder; value is
 * null until setValue is called.
 */
package com.apptimize;

public abstract class StringValueBuilder<T extends StringValueBuilder<T>> extends AbstractBuilder<T, AppIdEvent> {
    String value;

    public StringValueBuilder(EventType config) {
        super(config);
    }

    public T setValue(String value) {
        this.value = value;
        return self();
    }

    @Override
    public AppIdEvent build() {
        return new AppIdEvent(this);
    }
}
