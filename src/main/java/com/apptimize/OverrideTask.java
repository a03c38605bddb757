package com.apptimize;

import android.view.View;

// Writes a handler's overridden value back to the view after the app changed it.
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
        Object value = binding.overrides.get(handler);
        if (value != null) {
            handler.write(view, value);
        }
    }
}
