/*
 * Gives the value a rule reads for a property of one view: an override saved by ViewChanges first,
 * then the view's live value through its handler.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * Resolves a rule's variable to the current value of the view's property of that name.
 */
class ViewContext implements ValueResolver {
    final ViewEventRegistry registry;
    final View view;
    final Map<ViewHandler<?, ?, ?>, Object> overrides;

    ViewContext(ViewEventRegistry registry, View view, Map<ViewHandler<?, ?, ?>, Object> overrides) {
        this.registry = registry;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object resolve(String variableName) {
        ViewHandler<?, ?, ?> handler = registry.find(view, variableName);
        if (handler == null) {
            return null;
        }
        // containsKey is checked, so a saved null still counts as an override. ViewChanges saves a
        // view's original value here before writing a change, so rules read the value the view had
        // before any change.
        if (overrides.containsKey(handler)) {
            return overrides.get(handler);
        }
        // Any failure of the read, checked or not, gives null, the same as an unknown name.
        try {
            return handler.read(view);
        } catch (Exception e) {
            return null;
        }
    }
}
