/*
 * When run, only reloads the held binding's children; the view is carried alongside the binding
 * but is not read in run.
 */
package com.apptimize;

import android.view.View;

// After a layout, binds the view's new children and applies their rules.
class LayoutTask extends BaseTask {
    final ViewBinding binding;
    final View view;

    LayoutTask(ViewBinding binding, View view) {
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        binding.reloadChildren();
    }
}
