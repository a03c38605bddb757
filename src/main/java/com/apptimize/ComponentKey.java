/*
 * Value key made from the same four parts as a component descriptor, so descriptors can be cached
 * by the component they describe.
 */
package com.apptimize;

import java.util.Objects;

// Cache key of a component descriptor.
final class ComponentKey {
    private final String name;
    private final Class<?> componentType;
    private final Class<?> componentClass;
    private final Integer index;

    ComponentKey(String name, Class<?> componentType, Class<?> componentClass, Integer index) {
        this.name = name;
        this.componentType = componentType;
        this.componentClass = componentClass;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) return false;
        ComponentKey other = (ComponentKey) o;
        // Classes compare by identity, which is how Class objects are equal; the index may be null
        // and so goes through Objects.equals. hashCode hashes the same four fields, so equal keys
        // always hash alike.
        return name.equals(other.name) && componentType == other.componentType
                && componentClass == other.componentClass && Objects.equals(index, other.index);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, componentType, componentClass, index);
    }
}
