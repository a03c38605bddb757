/*
 * Adds a label and an extras map to the shared settings and builds a ParamsTask from this builder.
 * The map is kept as passed, not copied.
 */
package com.apptimize;

import java.util.Map;

public abstract class MapBuilder<T extends MapBuilder<T>> extends AbstractBuilder<T, ParamsTask> {
    String label;
    Map<String, Object> extras;

    public MapBuilder(EventType config) {
        super(config);
    }

    public T setLabel(String label) {
        this.label = label;
        return self();
    }

    public T setExtras(Map<String, Object> extras) {
        this.extras = extras;
        return self();
    }

    @Override
    public ParamsTask build() {
        return new ParamsTask(this);
    }
}
