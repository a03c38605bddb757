/*
 * Static helpers that run a task at once on the caller's thread; execute and runTask do the same
 * thing as dispatch.
 */
package com.apptimize;

// Runs a task on the calling thread under a log tag; a task that fails is logged, not thrown on.
final class ThreadDispatcher {
    private ThreadDispatcher() {
    }

    static void dispatch(String tag, Runnable task) {
        // The label defaults to the task's simple class name, which is empty for an anonymous
        // class.
        dispatch(tag, task, task.getClass().getSimpleName());
    }

    static void dispatch(String tag, Runnable task, String label) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(tag, label, e);
        }
    }

    static void execute(String tag, Runnable task) {
        dispatch(tag, task);
    }

    static void runTask(String tag, Runnable task) {
        dispatch(tag, task);
    }
}
