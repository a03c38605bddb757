/*
 * The body of a hook, run with the clicked target and its arguments. It activates the target's
 * binding when there is one, then passes the target's context, the arguments and the target to the
 * factory's taps handler.
 */
package com.apptimize;

import android.view.View;

import java.util.function.BiConsumer;

// A click on a view runs the activation rules of its binding and is recorded as a tap
// on that view in its screen (the context it was made in).
class ViewMethodHook implements BiConsumer<Object, Object[]> {
    final ViewClickTracker tracker;

    ViewMethodHook(ViewClickTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void accept(Object target, Object[] args) {
        // A view with no binding is still recorded as a tap; only activation is skipped.
        ViewBinding binding = tracker.viewBinding.bindingFor(target);
        if (binding != null) {
            binding.onActivate();
        }
        // The target must be a View, since its context is read here.
        tracker.viewBinding.taps.handle(null, ((View) target).getContext(), args, target);
    }
}
