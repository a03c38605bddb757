/*
 * Runs BaseTasks so that only one owner thread at a time is inside the dispatcher, coordinated by
 * one static lock. A thread takes ownership by setting currentId, and other threads wait on the
 * lock until it is released. A task can run on the calling thread (runSync), be passed to the
 * looper thread while the caller waits (runNow), be queued for drainLoop (enqueue), or be queued
 * to run when the current owner releases (enqueueAsync). The singleton is created lazily and
 * starts a high-priority thread before it is first used.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class TaskDispatcher {
    /**
     * Set to ENABLED when the class loads; setRunMode switches between ENABLED and DISABLED, and
     * dispatch compares it against MAIN_THREAD.
     */
    public static DispatchMode mode;
    private static final String[] strings;
    /**
     * Tasks waiting to run on the looper thread; each caller blocks on its MainThreadTask until
     * done is set.
     */
    private final Queue<MainThreadTask> syncTasks;
    private static final String TAG = TaskDispatcher.class.getSimpleName();
    /**
     * Guards currentId, pendingCount and the queue hand-offs; every wait and notify in this class
     * uses this object.
     */
    private static final Object lock = new Object();
    private static TaskDispatcher instance = null;
    /**
     * Tasks from enqueueAsync, run by drainAsyncQueue when an owner releases or after drainLoop
     * finishes a pending task.
     */
    private final Queue<BaseTask> asyncTasks = new ConcurrentLinkedQueue();
    /**
     * Tasks from enqueue and enqueueWithTimeout, taken one at a time by drainLoop.
     */
    private final Queue<PendingTask> pendingTasks = new ConcurrentLinkedQueue();
    /**
     * Thread id of the current owner, or null when no thread owns the dispatcher.
     */
    private Long currentId = null;
    /**
     * Number of nested claims the owner holds; ownership is released only when it falls back to 0.
     */
    private int pendingCount = 0;
    /**
     * A thread whose id equals this value may take ownership in runTaskSynchronously even while
     * another thread owns, and drainLoop takes ownership under this id.
     */
    Long latestId = null;
    private Looper looper;
    private HandlerThread handlerThread;
    /**
     * Id of the looper's thread, used to tell whether the caller is on it.
     */
    private long threadId;
    /**
     * Runnable posted to the looper by runAsync each time it queues a task.
     */
    private BaseTask mainRunnable = new RefreshTask(this);
    boolean running = false;

    static {
        // Decodes the string table; each entry is XOR-ed with a five-key cycle.
        String[] result = new String[4];
        // Slot that receives the next finished entry; it takes the values 0, 1, 2 and 3 as step
        // moves through -1, 0, 1 and 2.
        int index = 0;
        String encoded = "";
        int step = -1;
        outer:
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        // The key depends on pos % 5, so positions 0 and 1 both use 20 and
                        // position 4 uses 100.
                        switch (pos % 5) {
                            case 0:
                                key = 20;
                                break;
                            case 1:
                                key = 20;
                                break;
                            case 2:
                                key = 38;
                                break;
                            case 3:
                                key = 53;
                                break;
                            default:
                                key = 100;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                if (end <= pos) {
                    String decoded = new String(chars).intern();
                    switch (currentStep) {
                        case 0:
                            result[index] = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            result[index] = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            result[index] = decoded;
                            strings = result;
                            // mode is set to ENABLED only after the table is complete.
                            mode = DispatchMode.ENABLED;
                            break outer;
                        default:
                            result[index] = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    public static void setRunMode(boolean enabled) {
        if (enabled) {
            mode = DispatchMode.ENABLED;
        } else {
            mode = DispatchMode.DISABLED;
        }
    }

    public static void dispatch(BaseTask baseTask) {
        // In any mode other than MAIN_THREAD, the task runs through runSync and the method
        // returns, unless Apptimize.flowFlag is set, in which case runNow also runs it. In
        // MAIN_THREAD mode only runNow runs it.
        if (mode != DispatchMode.MAIN_THREAD) {
            runSync(baseTask);
            if (!Apptimize.flowFlag) {
                return;
            }
        }
        runNow(baseTask);
    }

    public static long getCurrentId() {
        return getInstance().getLatestId();
    }

    public static void enqueue(BaseTask baseTask) {
        // A timeout of 0 means the caller only queues the task and does not wait.
        getInstance().waitForTask(baseTask, 0);
    }

    public static void enqueueWithTimeout(BaseTask baseTask, int i) {
        getInstance().waitForTask(baseTask, i);
    }

    public static void runSync(BaseTask baseTask) {
        getInstance().runTaskSynchronously(baseTask);
    }

    public static void runNow(BaseTask baseTask) {
        getInstance().runAsync(baseTask);
    }

    public static void enqueueAsync(BaseTask baseTask) {
        getInstance().queueAsync(baseTask);
    }

    private static TaskDispatcher getInstance() {
        synchronized (lock) {
            // startThread runs while the lock is held, so other callers of getInstance block until
            // the latch is released or the wait is interrupted.
            if (instance == null) {
                instance = new TaskDispatcher();
                instance.startThread();
            }
        }
        return instance;
    }

    private TaskDispatcher() {
        // The main looper is used when there is one; otherwise a dedicated HandlerThread, named
        // from table entry 3, supplies the looper.
        this.looper = Looper.getMainLooper();
        this.syncTasks = new ConcurrentLinkedQueue();
        if (this.looper == null) {
            this.handlerThread = new HandlerThread(strings[3]);
            this.handlerThread.start();
            this.looper = this.handlerThread.getLooper();
        }
        this.threadId = this.looper.getThread().getId();
    }

    private long getLatestId() {
        return this.latestId.longValue();
    }

    private void startThread() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Thread thread = new Thread(new InitThreadTask(this, countDownLatch));
        thread.setName(TAG);
        // Priority 9 is one below Thread.MAX_PRIORITY (10).
        thread.setPriority(9);
        thread.start();
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Logger.warn(TAG, strings[0] + e);
        }
    }

    final void drainLoop() {
        boolean flowFlag = Apptimize.flowFlag;
        while (this.running) {
            try {
                PendingTask pendingTask = null;
                synchronized (lock) {
                    // A pending task starts only when no thread owns, or the owner is latestId;
                    // ownership is then taken as latestId with a count of 1.
                    if (!this.pendingTasks.isEmpty() && (this.currentId == null || this.currentId.longValue() == this.latestId.longValue())) {
                        this.currentId = this.latestId;
                        this.pendingCount = 1;
                        pendingTask = this.pendingTasks.poll();
                    } else if (this.pendingTasks.isEmpty() && this.currentId != null && this.currentId.longValue() == this.latestId.longValue()) {
                        this.currentId = null;
                        this.pendingCount = 0;
                        lock.notifyAll();
                        if (flowFlag) {
                            lock.wait();
                        }
                    } else {
                        // Otherwise the loop sleeps until a new task is added or ownership
                        // changes.
                        lock.wait();
                    }
                }
                if (pendingTask != null) {
                    ThreadDispatcher.runTask(TAG, pendingTask.task);
                    // done is set only after the task has run; waitForTask checks this flag.
                    pendingTask.done = true;
                    // Tasks queued by enqueueAsync run after each pending task, while latestId
                    // still holds ownership; release happens on a later pass once the queue is
                    // empty.
                    drainAsyncQueue();
                }
            } catch (Exception e) {
                Logger.errorWithCause(TAG, strings[1], e);
                if (flowFlag) {
                    break;
                }
            }
        }
    }

    private void waitForTask(BaseTask baseTask, int i) {
        boolean flowFlag = Apptimize.flowFlag;
        PendingTask pendingTask = new PendingTask(this, baseTask);
        synchronized (lock) {
            this.pendingTasks.add(pendingTask);
            lock.notifyAll();
        }
        // A positive timeout waits only when the caller is on the looper thread; any other thread
        // returns right after queueing.
        if (i > 0) {
            long id = Thread.currentThread().getId();
            if (this.threadId == id) {
                while (i > 0) {
                    if (pendingTask.done) {
                        return;
                    }
                    synchronized (lock) {
                        // The looper thread sleeps only if the task is unfinished and no looper
                        // work is waiting. It keeps serving syncTasks, so a pending task that
                        // calls runAsync is not stuck waiting for this thread.
                        if (!pendingTask.done && this.syncTasks.isEmpty()) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                // an interrupted wait just rechecks the task state
                            }
                        }
                    }
                    // i counts looper tasks run, not time. With i = 2, a pass that drains 3 tasks
                    // makes i equal to -1 and ends the wait even if the task is not done; a pass
                    // that drains none leaves i unchanged.
                    i -= drainSyncQueue();
                    if (flowFlag) {
                        return;
                    }
                }
            }
        }
    }

    private void runTaskSynchronously(BaseTask baseTask) {
        boolean flowFlag = Apptimize.flowFlag;
        long id = Thread.currentThread().getId();
        boolean acquired = false;
        while (baseTask != null) {
            try {
                synchronized (lock) {
                    // Ownership is taken if the caller is latestId, if no thread owns and nothing
                    // is pending, or if the caller already owns, which makes nested calls
                    // re-entrant.
                    if (id == this.latestId.longValue() || (this.currentId == null && this.pendingTasks.isEmpty()) || (this.currentId != null && this.currentId.longValue() == id)) {
                        this.currentId = Long.valueOf(id);
                        this.pendingCount++;
                        acquired = true;
                    }
                }
                // The looper thread serves its queue on every pass, so tasks waiting on it keep
                // moving while it runs or waits.
                if (this.threadId == id) {
                    drainSyncQueue();
                }
                if (acquired) {
                    try {
                        // HookMonitor hears about the start and the end of each run; onTaskEnd is
                        // also called when the task throws.
                        if (HookMonitor.current != null) {
                            HookMonitor.current.onTaskStart(baseTask);
                        }
                        baseTask.run();
                        // Clearing baseTask ends the outer loop once the claim below is released.
                        baseTask = null;
                    } catch (Throwable t) {
                        if (HookMonitor.current != null) {
                            HookMonitor.current.onTaskEnd();
                        }
                        throw t;
                    }
                    if (HookMonitor.current != null) {
                        HookMonitor.current.onTaskEnd();
                    }
                } else {
                    synchronized (lock) {
                        // The caller waits only while another thread owns. The looper thread does
                        // not wait while syncTasks has work, so it can drain that work on the next
                        // pass.
                        if (this.currentId != null && this.currentId.longValue() != id && (this.threadId != id || this.syncTasks.isEmpty())) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                // an interrupted wait just retries
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // On a throw, the claim is undone the same way as on normal completion, and then
                // the throwable is rethrown.
                if (acquired) {
                    boolean released = false;
                    try {
                        synchronized (lock) {
                            // Only the outermost claim releases: with one nested runSync the count
                            // goes 2 to 1 and ownership stays, then 1 to 0 and ownership is
                            // released.
                            if (--this.pendingCount == 0) {
                                released = true;
                            }
                        }
                        if (released) {
                            drainAsyncQueue();
                        }
                    } finally {
                        if (released) {
                            synchronized (lock) {
                                this.currentId = null;
                                lock.notifyAll();
                            }
                        }
                    }
                }
                throw t;
            }
            if (acquired) {
                boolean released = false;
                try {
                    synchronized (lock) {
                        // Only the outermost claim releases: with one nested runSync the count
                        // goes 2 to 1 and ownership stays, then 1 to 0 and ownership is released.
                        if (--this.pendingCount == 0) {
                            released = true;
                        }
                    }
                    if (released) {
                        drainAsyncQueue();
                    }
                } finally {
                    // The finally block clears currentId and wakes waiting threads even if an
                    // async task throws while the queue drains.
                    if (released) {
                        synchronized (lock) {
                            this.currentId = null;
                            lock.notifyAll();
                        }
                    }
                }
            }
            // When flowFlag is set, the loop returns after one pass even if the task never ran.
            if (flowFlag) {
                return;
            }
        }
    }

    /**
     * Returns the number of tasks run; it loops until the queue is empty, so tasks added while it
     * runs are taken too.
     */
    final int drainSyncQueue() {
        MainThreadTask mainThreadTask;
        int i = 0;
        do {
            synchronized (lock) {
                mainThreadTask = null;
                if (!this.syncTasks.isEmpty()) {
                    mainThreadTask = this.syncTasks.poll();
                }
            }
            if (mainThreadTask != null) {
                i++;
                try {
                    ThreadDispatcher.runTask(TAG, mainThreadTask.task);
                } finally {
                    // done is set and the waiting caller notified in a finally block, so the
                    // caller in runAsync wakes even if the task throws.
                    synchronized (mainThreadTask) {
                        mainThreadTask.done = true;
                        mainThreadTask.notify();
                    }
                }
            }
        } while (mainThreadTask != null);
        return i;
    }

    private void drainAsyncQueue() {
        BaseTask baseTask;
        do {
            synchronized (lock) {
                baseTask = this.asyncTasks.poll();
            }
            if (baseTask != null) {
                runAsync(baseTask);
            }
        } while (baseTask != null);
    }

    private void runAsync(BaseTask baseTask) {
        // When AppUtils.isMainThread() is true the task runs inline; otherwise it is passed to the
        // looper and the caller blocks.
        if (AppUtils.isMainThread()) {
            try {
                if (HookMonitor.current != null) {
                    HookMonitor.current.onMainThreadTaskStart(baseTask);
                }
                baseTask.run();
            } catch (Throwable t) {
                if (HookMonitor.current != null) {
                    HookMonitor.current.onTaskEnd();
                }
                throw t;
            }
            if (HookMonitor.current != null) {
                HookMonitor.current.onTaskEnd();
            }
            return;
        }
        MainThreadTask mainThreadTask = new MainThreadTask(baseTask);
        synchronized (lock) {
            this.syncTasks.add(mainThreadTask);
            lock.notifyAll();
        }
        // After the task is queued, mainRunnable is posted to the looper, and the caller then
        // waits on the task's own monitor.
        new Handler(this.looper).post(this.mainRunnable);
        synchronized (mainThreadTask) {
            try {
                // done is checked under the same monitor that sets it, so a task that finished
                // before the wait does not leave the caller blocked.
                if (!mainThreadTask.done) {
                    mainThreadTask.wait();
                }
            } catch (InterruptedException e) {
                // An interrupted wait is logged and the method returns, even though the task may
                // not have finished.
                Logger.warnWithCause(TAG, strings[2], e);
            }
        }
    }

    private void queueAsync(BaseTask baseTask) {
        synchronized (lock) {
            // The task is only queued here; it runs later when an owner releases or drainLoop
            // finishes a pending task.
            this.asyncTasks.add(baseTask);
            lock.notifyAll();
        }
    }
}
