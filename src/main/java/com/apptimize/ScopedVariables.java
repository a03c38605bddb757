/*
 * Stores attribute values from several scopes in one map, with each key prefixed by its scope, and
 * hands out read-only views of them. Writes go through putAll and clear, which drop the cached
 * snapshot when something changed. Reads by scope or by filter work on that snapshot, which
 * getSnapshot rebuilds on demand as an unmodifiable copy. Methods touching values or snapshot
 * directly are synchronized on the instance. As an AttributeSource it answers from the USER scope.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ScopedVariables implements AttributeSource {
    private Map<String, Object> values;
    /**
     * Cached read-only copy of values. Null means getSnapshot must rebuild it.
     */
    private Map<String, Object> snapshot = null;

    private static String prefixKey(AttributeScope scope, String key) {
        // The stored key is the scope's prefix followed by the plain key, so equal keys in
        // different scopes stay apart.
        return scope.getPrefix() + key;
    }

    ScopedVariables() {
        values = new HashMap<String, Object>();
    }

    private ScopedVariables(Map<String, Object> initialMap) {
        values = new HashMap<String, Object>(initialMap);
    }

    static ScopedVariables fromJson(JSONObject json) {
        // Keys here are taken as already carrying their scope prefix.
        Map<String, Object> values = JsonMaps.toMap(json);
        return new ScopedVariables(values);
    }

    static ScopedVariables fromPrefixedJson(JSONObject json) {
        Map<String, Object> values = JsonMaps.toMap(json);
        Map<String, Object> prefixed = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Every key from this JSON is placed in the DEFAULT scope by adding that scope's
            // prefix.
            prefixed.put(prefixKey(AttributeScope.DEFAULT, entry.getKey()), entry.getValue());
        }
        return new ScopedVariables(prefixed);
    }

    synchronized JSONObject toJson() {
        return new JSONObject(values);
    }

    synchronized boolean putAll(AttributeScope scope, Map<String, Object> changes) {
        boolean changed = false;
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            String key = prefixKey(scope, entry.getKey());
            Object value = entry.getValue();
            Object oldValue = values.get(key);
            // A value MiscUtils.numericEquals reports equal to the stored one is skipped and
            // doesn't count as a change. A null value deletes the key instead of storing null.
            if (!MiscUtils.numericEquals(value, oldValue)) {
                if (value == null) {
                    values.remove(key);
                } else {
                    values.put(key, value);
                }
                changed = true;
            }
        }
        // Dropping the snapshot makes the next read rebuild it with these changes.
        if (changed) {
            snapshot = null;
        }
        return changed;
    }

    synchronized void clear(AttributeScope scope) {
        boolean removed = false;
        // Entries are removed through the iterator so the map can shrink while it is being looped
        // over.
        for (Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, Object> entry = iterator.next();
            // A non-null result from getUnqualifiedKey marks the key as belonging to this scope.
            if (scope.getUnqualifiedKey(entry.getKey()) != null) {
                removed = entry.getValue() != null;
                iterator.remove();
            }
        }
        if (removed) {
            snapshot = null;
        }
    }

    synchronized Object get(AttributeScope scope, String key) {
        return values.get(prefixKey(scope, key));
    }

    public Map<String, Object> getScope(AttributeScope scope) {
        Map<String, Object> result = new HashMap<String, Object>();
        // Loops over the immutable snapshot, so writes made meanwhile don't disturb the loop and
        // no lock is held while the result is built.
        for (Map.Entry<String, Object> entry : getSnapshot().entrySet()) {
            String key = scope.getUnqualifiedKey(entry.getKey());
            if (key != null) {
                // The result is keyed by the plain key with the scope prefix removed.
                result.put(key, entry.getValue());
            }
        }
        return Collections.unmodifiableMap(result);
    }

    public static EntryFilter createFilter() {
        return new DefaultEntryFilter();
    }

    public Map<String, Object> filter(EntryFilter filter) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : getSnapshot().entrySet()) {
            if (filter.matches(entry)) {
                // Keys keep their scope prefix in this result.
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(result);
    }

    // As an attribute source, it answers with the app's own attributes.
    @Override
    public Object getValue(String name) {
        return get(AttributeScope.USER, name);
    }

    @Override
    public boolean hasValue(String name) {
        // Returns false whenever the USER-scope key is absent.
        return getValue(name) != null;
    }

    @Override
    public boolean isEnabled(String name) {
        // Only Boolean.TRUE counts, so a stored string or number never enables.
        return Boolean.TRUE.equals(getValue(name));
    }

    @Override
    public Map<String, Object> getAttributes() {
        return getCustomAttributes();
    }

    Map<String, Object> getProfileAttributes() {
        return getScope(AttributeScope.USER_PROFILE);
    }

    Map<String, Object> getCustomAttributes() {
        return getScope(AttributeScope.USER);
    }

    Map<String, Object> getPersistedAttributes() {
        return getScope(AttributeScope.PERSISTED);
    }

    synchronized Map<String, Object> getSnapshot() {
        if (snapshot == null) {
            // One copy is shared by all readers until the next change clears it.
            snapshot = Collections.unmodifiableMap(new HashMap<String, Object>(values));
        }
        return snapshot;
    }
}
