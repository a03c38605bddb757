/*
 * Access order in the LinkedHashMap makes get count as a use, and removeEldestEntry drops the
 * least recently used entry after each put past the limit. Both methods lock, since even get
 * reorders the map.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

// A map that keeps at most its limit of entries, dropping the least recently used.
class BoundedCache<K, V> {
    private final Map<K, V> entries;

    BoundedCache(final int limit) {
        this.entries = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // With limit 2, putting a and b, reading a, then putting c drops b.
                return size() > limit;
            }
        };
    }

    synchronized V get(K key) {
        return entries.get(key);
    }

    synchronized void put(K key, V value) {
        entries.put(key, value);
    }
}
