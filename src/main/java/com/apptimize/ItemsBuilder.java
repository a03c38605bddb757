/*
 * Fluent builder that keeps a list of PropertyMap items and builds a BucketsEvent from itself.
 */
package com.apptimize;

import java.util.List;

public abstract class ItemsBuilder<T extends ItemsBuilder<T>> extends AbstractBuilder<T, BucketsEvent> {
    private List<PropertyMap> items;

    public ItemsBuilder(EventType eventType) {
        super(eventType);
    }

    public T setItems(List<PropertyMap> list) {
        this.items = list;
        return self();
    }

    @Override
    public BucketsEvent build() {
        return new BucketsEvent(this);
    }

    /**
     * Returns the stored list itself, or null if setItems was never called.
     */
    static List getItems(ItemsBuilder itemsBuilder) {
        return itemsBuilder.items;
    }
}
