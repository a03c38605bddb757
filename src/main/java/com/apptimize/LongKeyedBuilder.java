/*
 * Adds a long id and a TargetSpec callback to the shared event settings. build passes this builder
 * to the TargetEvent constructor.
 */
package com.apptimize;

public abstract class LongKeyedBuilder<T extends LongKeyedBuilder<T>> extends AbstractBuilder<T, TargetEvent> {
    long id;
    /**
     * id stays 0 and callback null unless set.
     */
    TargetSpec callback;

    public LongKeyedBuilder(EventType config) {
        super(config);
    }

    public T setId(long id) {
        this.id = id;
        return self();
    }

    public T setCallback(TargetSpec callback) {
        this.callback = callback;
        return self();
    }

    @Override
    public TargetEvent build() {
        return new TargetEvent(this);
    }
}
