package com.apptimize;

import android.view.View;

class ViewActionBridge implements ViewEventListener {

    final Hub hub;

    private ViewActionBridge(Hub hub) {
        this.hub = hub;
    }

    @Override
    public void bindView(ViewBinding binding, View view) {
        Hub.access$3500(hub, binding, view);
    }

    @Override
    public void release(ViewBinding binding) {
        Hub.access$3600(hub, binding);
    }
}
