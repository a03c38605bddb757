package com.apptimize;

import android.view.View;

// Writes the rules' values back to the view after the app changed a value they override.
class OverrideTask extends BaseTask {
    final ViewBinding binding;
    final ViewHandler<?, ?, ?> handler;
    final View view;

    OverrideTask(ViewBinding binding, ViewHandler<?, ?, ?> handler, View view) {
        this.binding = binding;
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void run() {
        binding.evaluate();
    }
}
