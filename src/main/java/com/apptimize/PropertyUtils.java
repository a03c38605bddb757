/*
 * Static helpers that build a view's PropertyMap and prune property maps.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONObject;

import java.util.Map;

final class PropertyUtils {
    private PropertyUtils() {
    }

    // The descriptor of a view: its class (by alias) and, when given, its index under key.
    static PropertyMap resolve(Class<? extends View> viewClass, String key, Integer index) {
        return new PropertyMap(new ViewEventParams(viewClass, index, key));
    }

    // Drops entries without a value.
    static void sanitize(Map<String, Object> map) {
        // removeIf on the values view deletes whole entries. JSONObject.NULL is matched by
        // identity, and the map must be mutable.
        map.values().removeIf(value -> value == null || value == JSONObject.NULL);
    }
}
