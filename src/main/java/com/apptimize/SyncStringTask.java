/*
 * A task that copies the core's user id into the shared reference when an SDK instance exists.
 * With no instance, the reference keeps its earlier content.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Reads the running SDK's user id.
class SyncStringTask extends BaseTask {
    final SyncStringSupplier supplier;
    final AtomicReference<String> value;

    SyncStringTask(SyncStringSupplier supplier, AtomicReference<String> value) {
        this.supplier = supplier;
        this.value = value;
    }

    @Override public void run() {
        Apptimize running = Apptimize.instance;
        if (running != null) {
            value.set(running.core.getUserId());
        }
    }
}
