/*
 * Adapts ViewEventListener to Hub by passing each bind and release call, with unchanged arguments,
 * to Hub's method of the same name.
 */
package com.apptimize;

import android.view.View;

class ViewActionBridge implements ViewEventListener {

    final Hub hub;

    ViewActionBridge(Hub hub) {
        this.hub = hub;
    }

    @Override
    public void bindView(ViewBinding binding, View view) {
        hub.bindView(binding, view);
    }

    @Override
    public void release(ViewBinding binding) {
        hub.release(binding);
    }
}
