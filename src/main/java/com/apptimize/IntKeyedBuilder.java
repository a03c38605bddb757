/*
 * Adds an int index to the shared event settings and builds an IntEvent from this builder.
 */
package com.apptimize;

public abstract class IntKeyedBuilder<T extends IntKeyedBuilder<T>> extends AbstractBuilder<T, IntEvent> {
    /**
     * Stays 0 unless setIndex is called.
     */
    int index;

    public IntKeyedBuilder(EventType config) {
        super(config);
    }

    public T setIndex(int index) {
        this.index = index;
        return self();
    }

    @Override
    public IntEvent build() {
        return new IntEvent(this);
    }
}
