/*
 * Runs on an item click of an adapter view, with the view as target and the call's arguments as
 * args.
 */
package com.apptimize;

import android.view.View;

import java.util.function.BiConsumer;

// A click on an adapter view's item runs the activation rules of the item's binding and is recorded as a tap
// on it in the screen of the adapter view.
class AdapterViewMethodHook implements BiConsumer<Object, Object[]> {
    final ViewClickTracker tracker;

    AdapterViewMethodHook(ViewClickTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void accept(Object target, Object[] args) {
        // The first argument is looked up among the bound views; with no binding, activation is
        // skipped but the tap is still recorded.
        ViewBinding binding = tracker.viewBinding.bindingFor(args[0]);
        if (binding != null) {
            binding.onActivate();
        }
        // The target is cast to View to get its context, so this hook fits only calls made on
        // views.
        tracker.viewBinding.taps.handle(null, ((View) target).getContext(), args);
    }
}
