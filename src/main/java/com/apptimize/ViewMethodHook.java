package com.apptimize;

import java.util.function.BiConsumer;

// A click on a view runs the activation rules of its binding.
class ViewMethodHook implements BiConsumer<Object, Object[]> {
    final ViewClickTracker tracker;

    ViewMethodHook(ViewClickTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void accept(Object target, Object[] args) {
        ViewBinding binding = tracker.viewBinding.bindingFor(target);
        if (binding != null) {
            binding.onActivate();
        }
    }
}
