/*
 * Looks its name up in the context's tag sets, giving null when the context has no tag sets or
 * none under that name.
 */
package com.apptimize;

// The set of tags recorded under a name.
class EventValueSource extends ValueSource {
    EventValueSource(String name) {
        super(name, "");
    }

    @Override
    Object resolve(ConditionContext context) {
        return context.getTagSets() == null ? null : context.getTagSets().get(name);
    }
}
