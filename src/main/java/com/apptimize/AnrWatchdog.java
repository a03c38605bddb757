/*
 * Watches the app for stalls by running one RequestCounter thread tied to this object, and
 * produces text dumps of live thread stacks. The constructor stores the SdkContext in a static
 * field, then starts the thread either at once or through the supplied FrameFilter; onResume
 * starts it again and onDestroy stops it. The running thread sits in an AtomicReference, so start
 * and stop can race without starting two threads or cancelling one twice. The static captureStacks
 * splits all thread stacks into the requested ids and the rest, and returns both as formatted text
 * in a KeyValue.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

class AnrWatchdog implements Frame {
    static final String tag;
    /**
     * Holds the one live RequestCounter thread, or null when stopped; start fills it only from
     * null, and stop swaps it back to null.
     */
    private AtomicReference<RequestCounter> watchdog = new AtomicReference<>(null);
    /**
     * Static, so each new constructor call replaces the context stored by any earlier instance.
     */
    static SdkContext host;
    /**
     * Sorts threads in the TreeMaps built by captureStacks; assigned only at the last stage of the
     * static initializer.
     */
    private static Comparator<Thread> threadOrder;
    /**
     * Five strings used for log messages, the watchdog thread's name and the separator between
     * stack frames.
     */
    private static final String[] strings;

    static {
        // Builds the five-entry strings table by XOR-ing each character with a mask picked by its
        // position mod 5. Each pass of the decode loop stores one entry.
        String[] decoded = new String[5];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode:
        while (true) {
            int stage = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char c = work[offset];
                        int mask;
                        // The mask repeats every five characters, so position 7 uses the same mask
                        // as position 2.
                        switch (position % 5) {
                            case 0:
                                mask = 69;
                                break;
                            case 1:
                                mask = 7;
                                break;
                            case 2:
                                mask = 68;
                                break;
                            case 3:
                                mask = 93;
                                break;
                            default:
                                mask = 87;
                                break;
                        }
                        work[offset] = (char) (c ^ mask);
                        position++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        offset = end;
                    }
                    state = 1;
                    continue;
                }
                if ((end = end) <= position) {
                    String text = new String(buffer).intern();
                    int remaining = end;
                    // Stage -1 (the default case) fills slot 0, stages 0 to 2 fill slots 1 to 3,
                    // and stage 3 fills slot 4. Only that last stage publishes strings, tag and
                    // threadOrder, so none of them is set before the table is complete.
                    switch (stage) {
                        case 0:
                            target[index] = text;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = text;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = text;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = text;
                            strings = decoded;
                            tag = AnrWatchdog.class.getSimpleName();
                            threadOrder = new ThreadOrder();
                            break decode;
                        default:
                            target[index] = text;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * With no filter the watchdog starts at once. With a filter, this object is handed to
     * filter.onFrame and the thread starts only if the filter is not yet ready; otherwise onResume
     * starts it later.
     */
    public AnrWatchdog(SdkContext host, FrameFilter filter) {
        Logger.debug(tag, strings[0]);
        // Replaces the shared static host, which captureStacks and other instances also see.
        AnrWatchdog.host = host;

        if (filter == null) {
            start();
            if (!Apptimize.flowFlag) {
                return;
            }
        }

        filter.onFrame(this);
        // isReady is checked after onFrame, so a filter that is already ready leaves the thread
        // unstarted until onResume.
        if (!filter.isReady()) {
            start();
        }
    }

    @Override
    public void onDestroy() {
        // stop does nothing when no thread is running, so repeated destroys are harmless.
        stop();
    }

    @Override
    public void onResume(Activity activity) {
        // A second resume while the thread is running has no effect, because start installs a
        // thread only into an empty slot.
        start();
    }

    private void start() {
        // A new RequestCounter is built on every call, even when one is already running. If
        // compareAndSet fails, this object is dropped and never started.
        RequestCounter watchdog = new RequestCounter(this, 5000, null);
        // Only the call that finds the slot null names and starts its thread, so at most one
        // watchdog thread runs per instance.
        if (this.watchdog.compareAndSet(null, watchdog)) {
            Logger.debug(tag, strings[1]);
            watchdog.setName(strings[2]);
            watchdog.start();
        }
    }

    private void stop() {
        // getAndSet clears the slot atomically, so of two concurrent stop calls only one gets the
        // thread to cancel.
        RequestCounter watchdog = this.watchdog.getAndSet(null);
        if (watchdog != null) {
            Logger.debug(tag, strings[4]);
            // Cancel first, then interrupt, which breaks the thread out of any blocking sleep or
            // wait.
            watchdog.cancel();
            watchdog.interrupt();
        }
    }

    /**
     * Returns a KeyValue whose first string holds the stacks of threads whose ids are in ids and
     * whose second holds the others. For example, with ids {1} and threads 1 and 5 running, thread
     * 1 goes to the first string and thread 5 to the second.
     */
    static KeyValue captureStacks(Set<Long> ids) {
        boolean debug = Apptimize.flowFlag;

        Thread main = null;
        // main stays null when there is no main Looper; then no entry is marked as the main
        // thread.
        if (Looper.getMainLooper() != null) {
            main = Looper.getMainLooper().getThread();
        }

        Map<Thread, StackTraceElement[]> allTraces = Thread.getAllStackTraces();
        // Adds the main thread explicitly in case getAllStackTraces did not report it, so a known
        // main thread is never left out.
        if (main != null && !allTraces.containsKey(main)) {
            allTraces.put(main, main.getStackTrace());
        }

        // Both maps sort by threadOrder, so output order follows that comparator. Two threads the
        // comparator ranks equal collapse into one entry.
        Map<Thread, StackTraceElement[]> limitedTraces = new TreeMap(threadOrder);
        Map<Thread, StackTraceElement[]> allLimitedTraces = new TreeMap(threadOrder);
        for (Map.Entry<Thread, StackTraceElement[]> trace : allTraces.entrySet()) {
            // Threads with a null or empty stack are left out of both maps.
            if (trace.getValue() != null && trace.getValue().length > 0) {
                if (ids.contains(trace.getKey().getId())) {
                    limitedTraces.put(trace.getKey(), trace.getValue());
                    // With Apptimize.flowFlag set, a requested thread is copied into the second
                    // map as well.
                    if (debug) {
                        allLimitedTraces.put(trace.getKey(), trace.getValue());
                    }
                } else {
                    allLimitedTraces.put(trace.getKey(), trace.getValue());
                }
            }
            if (debug) break;
        }

        // Each map is formatted on its own; main is passed along so formatStacks can tell which
        // entry is the main thread.
        return new KeyValue(
                formatStacks(limitedTraces, main),
                formatStacks(allLimitedTraces, main)
        );
    }

    /**
     * Walks the map in comparator order and appends each thread's name and state followed by its
     * frames. Entries with no frames add nothing.
     */
    private static String formatStacks(Map<Thread, StackTraceElement[]> traces, Thread main) {
        boolean debug = Apptimize.flowFlag;
        StringBuilder stack = new StringBuilder();

        for (Map.Entry<Thread, StackTraceElement[]> trace : traces.entrySet()) {
            if (trace.getValue() != null && trace.getValue().length > 0) {
                // Reference comparison works here because the map keys are the same Thread objects
                // that main refers to.
                if (trace.getKey() == main) {
                    stack.append("");
                }

                stack.append(describeThread(trace.getKey()));
                stack.append("");
                stack.append(formatFrames(trace.getValue()));
                stack.append("");
            }
            if (debug) break;
        }

        return stack.toString();
    }

    private static String describeThread(Thread thread) {
        // A thread named worker that is blocked gives "worker BLOCKED".
        return thread.getName() + " " + thread.getState();
    }

    /**
     * Joins each frame's toString with strings[3] between frames. A null or empty array returns an
     * empty result without building anything.
     */
    private static String formatFrames(StackTraceElement[] trace) {
        boolean debug = Apptimize.flowFlag;
        if (trace == null || trace.length == 0) {
            return "";
        }

        StringBuilder stack = new StringBuilder();
        for (StackTraceElement frame : trace) {
            // Because the builder's length is checked first, the separator goes only between
            // frames, never before the first one.
            if (stack.length() > 0) {
                stack.append(strings[3]);
            }

            stack.append(frame.toString());
            if (debug) break;
        }

        return stack.toString();
    }

}
