/*
 * build always returns a new EmptyTask made from this builder, whatever the concrete subclass is.
 */
package com.apptimize;

public abstract class SimpleEventBuilder<T extends SimpleEventBuilder<T>> extends AbstractBuilder<T, EmptyTask> {
    public SimpleEventBuilder(EventType config) {
        super(config);
    }

    @Override
    public EmptyTask build() {
        return new EmptyTask(this);
    }
}
