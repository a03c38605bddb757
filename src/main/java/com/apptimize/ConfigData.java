/*
 * Immutable bundle of session settings. The shared constants give an all-null form and a
 * zero-and-empty default, and current holds the instance in use. Fields are public finals, and
 * toJson writes only the fields that are present.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session settings: ids, limits, lists of tags, filters, exclusions, sources and named properties.
 */
class ConfigData {
    private static final String[] keys = { "", "", "", "", "", "", "", "", "" };

    /**
     * Every field is null except properties, which is an empty map.
     */
    static final ConfigData EMPTY = new ConfigData(null, null, null, null, null, null, null, null,
            Collections.<String, String>emptyMap());
    /**
     * Numbers start at zero and lists and the map start empty, so code reading a field never meets
     * null.
     */
    static final ConfigData DEFAULTS = new ConfigData(0L, 0L, 0L, 0L, Collections.<String>emptyList(),
            Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(),
            Collections.<String, String>emptyMap());
    static final ConfigData DEFAULT = DEFAULTS;
    /**
     * Replaced as a whole instance, and volatile, so a reader on another thread sees either the
     * old object or the new one; it starts as DEFAULT.
     */
    static volatile ConfigData current = DEFAULT;

    final Long key;
    final Long version;
    final Long timeout;
    final Long limit;
    final List<String> tags;
    final List<String> filters;
    final List<String> exclusions;
    final List<String> sources;
    final Map<String, String> properties;

    ConfigData(Long key, Long version, Long timeout, Long limit, List<String> tags, List<String> filters,
            List<String> exclusions, List<String> sources, Map<String, String> properties) {
        this.key = key;
        this.version = version;
        this.timeout = timeout;
        this.limit = limit;
        this.tags = tags;
        this.filters = filters;
        this.exclusions = exclusions;
        this.sources = sources;
        this.properties = properties;
    }

    /**
     * Returns the same properties map instance, not a copy.
     */
    Map<String, String> getUrlTemplates() {
        return properties;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so EMPTY serializes to an object holding only the properties
        // entry.
        json.putOpt(keys[0], key);
        json.putOpt(keys[1], version);
        json.putOpt(keys[2], timeout);
        json.putOpt(keys[3], limit);
        putList(json, keys[4], tags);
        putList(json, keys[5], filters);
        putList(json, keys[6], exclusions);
        putList(json, keys[7], sources);
        if (properties != null) {
            json.put(keys[8], new JSONObject(properties));
        }
        return json;
    }

    /**
     * A null list is left out of the object rather than written as JSON null.
     */
    private static void putList(JSONObject json, String name, List<String> list) throws JSONException {
        if (list != null) {
            json.put(name, new JSONArray(list));
        }
    }
}
