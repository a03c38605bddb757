/*
 * Builds a map that describes a component by its name and its type's class name, plus a class name
 * and an index when they are given.
 */
package com.apptimize;

import java.util.HashMap;

// The properties that identify a component: name, type, class and optional index.
final class ComponentDescriptor extends HashMap<String, Object> {
    private static final String[] keys = {"name", "type", "class", "index"};

    ComponentDescriptor(String name, Class<?> componentType, Class<?> componentClass, Integer index) {
        put(keys[0], name);
        put(keys[1], componentType.getName());
        // Absent class or index leaves the key out entirely rather than storing null, so readers
        // must test for the key's presence.
        if (componentClass != null) put(keys[2], componentClass.getName());
        if (index != null) put(keys[3], index);
    }
}
