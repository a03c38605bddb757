/*
 * Adds a limit, a set of long ids and a list of TargetSpec filters to the shared settings. build
 * passes this builder to ExposureEvent, and the collections are kept as passed, not copied.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class SetBuilder<T extends SetBuilder<T>> extends AbstractBuilder<T, ExposureEvent> {
    /**
     * Stays 0 unless setLimit is called.
     */
    int limit;
    Set<Long> ids;
    List<TargetSpec> filters;

    public SetBuilder(EventType config) {
        super(config);
    }

    public T setLimit(int limit) {
        this.limit = limit;
        return self();
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setFilters(List<TargetSpec> filters) {
        this.filters = filters;
        return self();
    }

    @Override
    public ExposureEvent build() {
        return new ExposureEvent(this);
    }
}
