/*
 * onTaskStart and onMainThreadTaskStart push a per-thread marker and onTaskEnd pops the latest
 * one, so starts and ends nest per thread and an end without a start is ignored. Counts go into
 * one TimeBucket per wall-clock second under the monitor lock. While flushPending is set, further
 * writes do not submit another FlushStreamsTask.
 */
package com.apptimize;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

// Diagnostic trace: counts the dispatcher's tasks per second (main thread and other threads) on the primary stream,
// and writes reported lines on the secondary stream; both are flushed in the background.
class HookMonitor {
    static final String TAG = HookMonitor.class.getSimpleName();
    static final int slotCount = 16;
    /**
     * record writes through current and report through activeHook; a null monitor makes either
     * call do nothing.
     */
    static HookMonitor current;
    static HookMonitor activeHook;
    final Writer primaryStream;
    final Writer secondaryStream;
    volatile boolean flushPending;
    private final ThreadLocal<Deque<Boolean>> started = new ThreadLocal<Deque<Boolean>>();
    private TimeBucket bucket;

    HookMonitor(Writer primaryStream, Writer secondaryStream) {
        this.primaryStream = primaryStream;
        this.secondaryStream = secondaryStream;
    }

    static void record(String line) {
        HookMonitor monitor = current;
        if (monitor != null) {
            monitor.write(monitor.secondaryStream, line);
        }
    }

    static void report(String line) {
        HookMonitor monitor = activeHook;
        if (monitor != null) {
            monitor.write(monitor.secondaryStream, line);
        }
    }

    void onTaskStart(BaseTask task) {
        push(false);
    }

    void onMainThreadTaskStart(BaseTask task) {
        push(true);
    }

    // Counts the finished task in the bucket of the current second; a bucket whose second has passed is written out.
    void onTaskEnd() {
        Deque<Boolean> stack = started.get();
        // push adds at the head and poll takes from the head, so the latest start on this thread
        // is matched.
        Boolean mainThread = stack == null ? null : stack.poll();
        if (mainThread == null) {
            return;
        }
        // Whole seconds: a task ending at 12,345,678 ms falls in second 12345.
        long tic = System.currentTimeMillis() / 1000;
        TimeBucket finished = null;
        synchronized (this) {
            // When the bucket for second 12345 sees a task end in 12346, the old bucket is written
            // and a new one started; the last bucket stays unwritten until a task ends in a later
            // second.
            if (bucket == null || bucket.timestamp != tic) {
                finished = bucket;
                bucket = new TimeBucket(this, tic, TAG);
            }
            if (mainThread) {
                bucket.foregroundCount++;
            } else {
                bucket.backgroundCount++;
            }
        }
        if (finished != null) {
            // Written outside the monitor lock so counting threads are not held up by I/O.
            write(primaryStream, finished.toString());
        }
    }

    private void push(boolean mainThread) {
        Deque<Boolean> stack = started.get();
        if (stack == null) {
            stack = new ArrayDeque<Boolean>();
            started.set(stack);
        }
        stack.push(mainThread);
    }

    private void write(Writer stream, String line) {
        if (stream == null) {
            return;
        }
        // Locking the stream keeps lines from different threads from interleaving; a failed write
        // is logged, not thrown.
        synchronized (stream) {
            try {
                stream.write(line);
                stream.write('\n');
            } catch (IOException e) {
                Logger.exception(TAG, line, e);
            }
        }
        // The flag is tested and set under the lock, so only one writer submits the flush task.
        synchronized (this) {
            if (flushPending) {
                return;
            }
            flushPending = true;
        }
        ThreadPools.defaultExecutor.submit(new FlushStreamsTask(this));
    }
}
