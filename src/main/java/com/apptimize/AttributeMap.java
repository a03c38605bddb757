/*
 * Holds typed attribute wrappers and gives them back as plain values keyed by name.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Attributes with typed values, as built by an AttributeMapBuilder.
public class AttributeMap {
    private final Map<String, DebugFlags<?>> attributes;

    AttributeMap(Map<String, DebugFlags<?>> attributes) {
        // Copied, so later changes to the builder's map do not reach this one.
        this.attributes = new HashMap<>(attributes);
    }

    Map<String, Object> toMap() {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, DebugFlags<?>> entry : this.attributes.entrySet()) {
            // Only the wrapped value is kept; the type wrapper is dropped.
            values.put(entry.getKey(), entry.getValue().value);
        }
        return values;
    }
}
