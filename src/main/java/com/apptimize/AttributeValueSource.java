/*
 * Resolves a condition's value by name from the context's custom attributes; a missing attribute
 * map or key resolves to null.
 */
package com.apptimize;

// The value of a custom attribute that the app set.
class AttributeValueSource extends ValueSource {
    AttributeValueSource(String name) {
        super(name, "");
    }

    @Override
    Object resolve(ConditionContext context) {
        return context.getCustomAttributes() == null ? null : context.getCustomAttributes().get(name);
    }

    @Override
    boolean isCustomValue(ConditionContext context) {
        // containsKey tells a key set to null apart from a missing key, which resolve alone cannot
        // do.
        return context.getCustomAttributes() != null && context.getCustomAttributes().containsKey(name);
    }
}
