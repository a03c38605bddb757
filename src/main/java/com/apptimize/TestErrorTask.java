/*
 * Collects an error for a test: the holder starts null, a TestErrorFetchTask run via
 * TaskDispatcher.runSync may store a RuntimeException, and compute returns it without throwing, or
 * null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestErrorTask extends Config<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    TestErrorTask(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException compute() {
        final AtomicReference<RuntimeException> result = new AtomicReference<RuntimeException>();
        TaskDispatcher.runSync(new TestErrorFetchTask(this, result));
        return result.get();
    }
}
