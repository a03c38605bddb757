/*
 * Looks up the source's name in the context's properties; no properties, or no such key, both give
 * null.
 */
package com.apptimize;

class PropertyValueSource extends ValueSource {
    PropertyValueSource(String name) {
        super(name, "");
    }

    @Override
    Object resolve(ConditionContext context) {
        return context.getProperties() == null ? null : context.getProperties().get(name);
    }
}
