/*
 * Looks up one attribute on the running core, by the name the AttributeValueTask carries, and
 * stores it in the shared result. With no running instance, the result is left as it was.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeFetchTask extends BaseTask {
    final AttributeValueTask task;
    final AtomicReference<Object> result;

    AttributeFetchTask(AttributeValueTask task, AtomicReference<Object> result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        Apptimize running = Apptimize.instance;
        if (running != null) {
            this.result.set(running.core.getAttribute(this.task.attributeName));
        }
    }
}
