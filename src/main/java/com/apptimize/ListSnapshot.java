/*
 * Freezes a list's contents when the snapshot is made; iteration walks that frozen copy and never
 * the live list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A copy of a list taken at one time, so that it can be walked while the list changes.
 */
final class ListSnapshot<T> implements Iterable<T> {
    private final List<T> items;

    private ListSnapshot(List<T> items) {
        // The copy happens here, so later changes to the source are not seen, and remove() on the
        // iterator throws UnsupportedOperationException.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    static <T> ListSnapshot<T> of(List<T> items) {
        return new ListSnapshot<>(items);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
