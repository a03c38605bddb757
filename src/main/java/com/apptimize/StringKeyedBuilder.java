/*
 * Adds a String key to the shared settings and builds a StringEvent from this builder; key is null
 * until setKey is called.
 */
package com.apptimize;

public abstract class StringKeyedBuilder<T extends StringKeyedBuilder<T>> extends AbstractBuilder<T, StringEvent> {
    String key;

    public StringKeyedBuilder(EventType config) {
        super(config);
    }

    public T setKey(String key) {
        this.key = key;
        return self();
    }

    @Override
    public StringEvent build() {
        return new StringEvent(this);
    }
}
