/*
 * The returned exception is stored in the reference rather than thrown, so the caller reads it
 * from the reference after the task has run.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a code-block test on the task thread and keeps the exception it gives back.
 */
class TestErrorFetchTask extends BaseTask {
    final TestErrorTask task;
    final AtomicReference<RuntimeException> result;

    TestErrorFetchTask(TestErrorTask task, AtomicReference<RuntimeException> result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(Apptimize.instance.core.runTest(task.testName, task.test));
    }
}
