/*
 * Creates at most one ViewBinding per view and keeps the bindings in a weak map, so a view no
 * longer referenced elsewhere drops its binding. Each binding gets this factory, through which it
 * reaches the registry, dispatcher and action handler. All access to the map is synchronized on
 * the factory.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes the bindings of views and gives them the registry, dispatcher and action handler they share.
 */
class BindingFactory {
    static int breakFlag;

    private final ViewEventRegistry registry;
    private final Dispatcher dispatcher;
    private final ActionHandler actionHandler;
    private final Map<View, ViewBinding> bindings = new WeakHashMap<>();
    // Records the taps that the click hooks see.
    ViewArgHandler taps;

    BindingFactory(ViewEventRegistry registry, Dispatcher dispatcher, ActionHandler actionHandler) {
        this.registry = registry;
        this.dispatcher = dispatcher;
        this.actionHandler = actionHandler;
    }

    ViewEventRegistry attributeExtractor() {
        return registry;
    }

    Dispatcher dispatcher() {
        return dispatcher;
    }

    ActionHandler actionHandler() {
        return actionHandler;
    }

    boolean shouldBind(View view) {
        // Null views get no binding, and neither do ViewStubs, which are only placeholders until
        // inflated.
        return view != null && !(view instanceof ViewStub);
    }

    synchronized ViewBinder createBinding(View view, DataSource source, int index) {
        ViewBinding binding = bindings.get(view);
        if (binding == null) {
            binding = new ViewBinding(view, source, index, this);
            bindings.put(view, binding);
        }
        // Runs for new and reused bindings alike, so a view rebound to another source or index is
        // brought up to date.
        binding.update(source, index);
        return binding;
    }

    synchronized List<ViewBinding> bound() {
        // Returns a copy, so callers can iterate over it while bindings are being added.
        return new ArrayList<>(bindings.values());
    }

    synchronized ViewBinding bindingFor(Object view) {
        return bindings.get(view);
    }
}
