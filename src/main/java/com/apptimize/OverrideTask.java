/*
 * Task that holds only a binding; running it re-evaluates that binding on whichever thread runs
 * the task.
 */
package com.apptimize;

import android.view.View;

// Writes the rules' values back to the view after the app changed a value they override.
class OverrideTask extends BaseTask {
    final ViewBinding binding;

    // the binding's rules cover the handler and the view, so only the binding is kept
    OverrideTask(ViewBinding binding, ViewHandler<?, ?, ?> handler, View view) {
        this.binding = binding;
    }

    @Override
    public void run() {
        binding.evaluate();
    }
}
