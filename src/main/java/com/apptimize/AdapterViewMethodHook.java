package com.apptimize;

import java.util.function.BiConsumer;

// A click on an adapter view's item runs the activation rules of the item's binding.
class AdapterViewMethodHook implements BiConsumer<Object, Object[]> {
    final ViewClickTracker tracker;

    AdapterViewMethodHook(ViewClickTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void accept(Object target, Object[] args) {
        ViewBinding binding = tracker.viewBinding.bindingFor(args[0]);
        if (binding != null) {
            binding.onActivate();
        }
    }
}
