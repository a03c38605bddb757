/*
 * When run, reloads the held item's binding's children and then refreshes that binding, in that
 * order; the callback, data and index are only stored.
 */
package com.apptimize;

// Re-evaluates the binding of changed data on the main thread.
class ItemChanged extends BaseTask {
    final ViewCallback callback;
    final Object data;
    final int index;
    final Item item;

    ItemChanged(ViewCallback callback, Object data, int index, Item item) {
        this.callback = callback;
        this.data = data;
        this.index = index;
        this.item = item;
    }

    @Override
    public void run() {
        item.binding.reloadChildren();
        item.binding.refresh();
    }
}
