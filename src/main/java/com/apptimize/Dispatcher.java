/*
 * Any thread may queue work under the object's lock; the scheduled flag keeps a single main-thread
 * post outstanding until flush clears it.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs view work on the main thread in the order it came: posted tasks, then one layout per view.
 */
class Dispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * LinkedHashMap keeps each view at the position of its first request while a later request
     * replaces its task, so the view lays out once, with the newest task.
     */
    private final Map<View, Runnable> layouts = new LinkedHashMap<>();
    private boolean scheduled;

    synchronized void prepare() {
        pending.clear();
        layouts.clear();
    }

    synchronized void post(OverrideTask task) {
        pending.add(task);
        schedule();
    }

    synchronized void scheduleLayout(View view, LayoutTask task) {
        layouts.put(view, task);
        schedule();
    }

    void flush() {
        List<Runnable> tasks;
        synchronized (this) {
            // The batch is copied and cleared under the lock but run outside it, so a task that
            // posts more work joins the next flush instead of changing this loop.
            tasks = new ArrayList<>(pending);
            tasks.addAll(layouts.values());
            pending.clear();
            layouts.clear();
            scheduled = false;
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    // the work waits for the activity it was made for; it is dropped if that activity is gone
    void flushFor(Activity expectedActivity) {
        if (expectedActivity != null && expectedActivity.isFinishing()) {
            // prepare drops the queued work but leaves scheduled set, so a flush already posted
            // still runs and finds nothing.
            prepare();
            return;
        }
        flush();
    }

    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });
        }
    }
}
