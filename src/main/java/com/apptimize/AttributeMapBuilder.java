package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * A builder for an {@link AttributeMap}.
 */
public class AttributeMapBuilder
{
    private Map<String, DebugFlags<?>> attributes;

    public AttributeMapBuilder()
    {
        attributes = new HashMap<>();
    }

    /**
     * Adds a key-value pair to the map that {@link #build()} creates.
     * @param key The name of the attribute.
     * @param value The value of the attribute.
     * @return This builder object.
     */
    public AttributeMapBuilder withAttribute(String key, DebugFlags<?> value)
    {
        attributes.put(key, value);
        return this;
    }

    /**
     * Build an {@link AttributeMap} from this builder.
     * @return The newly built {@link AttributeMap}.
     */
    public AttributeMap build()
    {
        return new AttributeMap(attributes);
    }
}
