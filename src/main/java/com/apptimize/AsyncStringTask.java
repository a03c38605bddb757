/*
 * When run, copies the running core's device id into a shared reference. With no running instance
 * the reference keeps its old value, so callers must handle that case.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Reads the running SDK's device id.
class AsyncStringTask extends BaseTask {
    final AsyncStringSupplier supplier;
    final AtomicReference<String> value;

    AsyncStringTask(AsyncStringSupplier supplier, AtomicReference<String> value) {
        this.supplier = supplier;
        this.value = value;
    }

    @Override public void run() {
        Apptimize running = Apptimize.instance;
        if (running != null) {
            value.set(running.core.getDeviceId());
        }
    }
}
