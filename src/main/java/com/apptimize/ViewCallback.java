/*
 * Looks up changed data in the hub's registry. If found, it posts an ItemChanged to the hub's
 * queue, then triggers the updater; data not in the registry is ignored.
 */
package com.apptimize;

class ViewCallback implements DataListener {
    final Hub hub;

    ViewCallback(Hub hub) {
        this.hub = hub;
    }

    @Override
    public void onDataChanged(Object data, int index) {
        Item item = this.hub.registry.find(data);
        if (item != null) {
            this.hub.queue.post(new ItemChanged(this, data, index, item));
            this.hub.updater.update();
        }
    }
}
