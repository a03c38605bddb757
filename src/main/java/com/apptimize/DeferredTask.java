/*
 * Both methods cancel a posted run first, so at most one run is ever pending on the main looper.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

// A task run now or after a delay on the main thread; a new request replaces a pending one.
class DeferredTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BaseTask task;

    DeferredTask(BaseTask task) {
        this.task = task;
    }

    void runNow() {
        handler.removeCallbacks(task);
        // Runs on the caller's thread, not on the main thread.
        task.run();
    }

    void runAfter(long delayMs) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMs);
    }
}
