package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeriodicScheduler {
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    long initialDelay;
    private long period;
    private boolean paused = true;
    private final BaseTask task;
    private boolean cancelled;
    private boolean restartPending;

    PeriodicScheduler(ScheduledExecutorService scheduledExecutorService, BaseTask baseTask, Long l) {
        this.task = new PeriodicTask(this, baseTask);
        this.executor = scheduledExecutorService;
        if (l != null) {
            this.initialDelay = l.longValue();
        }
    }

    public synchronized void cancel() {
        if (!this.cancelled) {
            cancelScheduled();
            this.cancelled = true;
        }
    }

    public synchronized void pause() {
        if (!this.cancelled && !this.paused) {
            cancelScheduled();
            this.paused = true;
        }
    }

    public synchronized void resume() {
        if (!this.cancelled && this.paused) {
            cancelScheduled();
            schedule(Long.valueOf(this.period));
            this.paused = false;
        }
    }

    public synchronized void restart() {
        if (!this.cancelled) {
            this.restartPending = true;
            if (!this.paused) {
                cancelScheduled();
                schedule(null);
            }
        }
    }

    // Runs the task again after the given number of seconds, then every period.
    public synchronized void scheduleRetry(long seconds) {
        if (!this.cancelled) {
            cancelScheduled();
            this.future = this.executor.scheduleWithFixedDelay(this.task, TimeUnit.SECONDS.toMillis(seconds), this.period, TimeUnit.MILLISECONDS);
            this.paused = false;
        }
    }

    public synchronized void setPeriod(long j) {
        if (!this.cancelled) {
            this.period = j;
            if (!this.paused) {
                cancelScheduled();
                schedule(null);
            }
        }
    }

    private void cancelScheduled() {
        if (this.future != null) {
            this.future.cancel(false);
            this.future = null;
        }
    }

    private void schedule(Long l) {
        boolean z = ScheduleFlags.enabled;
        long j;
        if (this.restartPending) {
            j = 0;
            this.restartPending = false;
            if (!z) {
                this.future = this.executor.scheduleWithFixedDelay(this.task, 0, this.period, TimeUnit.MILLISECONDS);
                return;
            }
        }
        if (l != null) {
            j = l.longValue();
            if (z) {
                j = this.period - (System.currentTimeMillis() - this.initialDelay);
            }
        } else {
            j = this.period - (System.currentTimeMillis() - this.initialDelay);
        }
        if (j < 0) {
            j = 0;
        }
        long j2 = j > this.period ? this.period : j;
        this.future = this.executor.scheduleWithFixedDelay(this.task, j2, this.period, TimeUnit.MILLISECONDS);
    }
}
