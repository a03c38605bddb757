/*
 * Pairs a Class with a value of it; PROPERTY_FLAG carries only the Boolean type, with a null
 * value.
 */
package com.apptimize;

// A value with its type: an attribute value, or the type of a view property.
public class DebugFlags<T> {
    static boolean enabled;

    static final DebugFlags<Boolean> PROPERTY_FLAG = new DebugFlags<>(Boolean.class, null);

    final Class<T> type;

    final T value;

    public DebugFlags(Class<T> type, T value) {
        this.type = type;
        this.value = value;
    }
}
