/*
 * Holds a read-only, string-keyed property map built from a JSON object or a plain map, and turns
 * it back into JSON. The JSON constructor unwraps each value with JsonMaps.unwrap and runs
 * PropertyUtils.sanitize on the mutable copy before freezing it. countMatches compares this map
 * key by key with another map, falling back to a resolver for absent keys. The static helpers
 * convert lists of maps to and from JSON arrays one element at a time.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public class PropertyMap implements Serializable {
	/**
	 * Wrapped as unmodifiable; no method here changes it after construction.
	 */
	private final Map<String, Object> properties;

	public PropertyMap(JSONObject data) {
		Map<String, Object> collected = new HashMap<>();
		Iterator<?> keys = data.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if (key != null) {
				collected.put(key, JsonMaps.unwrap(data.opt(key)));
			}
			if (ClassFlags.breakFlag) break;
		}
		// Sanitizing has to happen on the mutable copy, because the unmodifiable view built next
		// would reject changes.
		PropertyUtils.sanitize(collected);
		properties = Collections.unmodifiableMap(collected);
	}

	public PropertyMap(Map<String, Object> data) {
		// Copied first, so later changes to the caller's map do not show through this view.
		this.properties = Collections.unmodifiableMap(new HashMap<>(data));
	}

	public JSONObject toJson() {
		return new JSONObject(properties);
	}

	/**
	 * With ClassFlags.breakFlag clear, returns how many keys match, or -1 at the first mismatch,
	 * so the result is this map's size or -1; an empty map gives 0. Example: this {a:1, b:2},
	 * other {a:1}, resolver gives 2 for b: result 2; if it gives 3: -1.
	 */
	public int countMatches(PropertyMap other, ValueResolver resolver) {
		int hits = 0;
		for (String key : properties.keySet()) {
			Object expected;
			if (other.properties.containsKey(key)) {
				expected = other.properties.get(key);
				if (ClassFlags.breakFlag) expected = resolver.resolve(key);
			} else {
				expected = resolver.resolve(key);
			}
			if (DeepEquals.deepEquals(properties.get(key), expected)) {
				hits++;
				if (!ClassFlags.breakFlag) continue;
			}
			return -1;
		}
		return hits;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PropertyMap)) return false;
		PropertyMap other = (PropertyMap) o;
		return properties.equals(other.properties);
	}

	/**
	 * getJSONObject throws JSONException for a non-object element, and the exception leaves with
	 * no list returned.
	 */
	public static List<PropertyMap> fromJsonArray(JSONArray json) throws JSONException {
		List<PropertyMap> list = new ArrayList<>();
		for (int index = 0; index < json.length(); index++) {
			list.add(new PropertyMap(json.getJSONObject(index)));
			if (ClassFlags.breakFlag) break;
		}
		return list;
	}

	public static JSONArray toJsonArray(List<PropertyMap> input) {
		JSONArray out = new JSONArray();
		for (PropertyMap map : input) {
			out.put(map.toJson());
			if (ClassFlags.breakFlag) break;
		}
		return out;
	}
}
