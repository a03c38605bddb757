/*
 * Fluent builder for IdListTask: the setters keep the id and item collections by reference and
 * return self(), which the recursive bound on T types as the concrete subclass, so chains keep
 * that type. build hands the builder itself to IdListTask.
 */
package com.apptimize;

import java.util.Collection;

public abstract class IdListBuilder<T extends IdListBuilder<T>> extends AbstractBuilder<T, IdListTask> {
    private Collection<Long> ids;
    private Collection<? extends ListEntry> items;

    public IdListBuilder(EventType config) {
        super(config);
    }

    public T setIds(Collection<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setItems(Collection<? extends ListEntry> items) {
        this.items = items;
        return self();
    }

    public Collection<Long> getIds() {
        return ids;
    }

    public Collection<? extends ListEntry> getItems() {
        return items;
    }

    @Override
    public IdListTask build() {
        return new IdListTask(this);
    }
}
