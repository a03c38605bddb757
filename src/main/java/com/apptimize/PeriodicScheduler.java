/*
 * Runs one wrapped task over and over on a ScheduledExecutorService with a fixed delay, and lets
 * callers pause, resume, restart, retry, change the period or cancel for good. Every public method
 * is synchronized and drops the current future before it schedules a new one, so no more than one
 * future is live at a time. After cancel, every public method does nothing. The scheduler starts
 * paused, and nothing runs until resume or scheduleRetry.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeriodicScheduler {
    private final ScheduledExecutorService executor;
    /**
     * The scheduled run now in effect; null while paused, after cancel, or before the first
     * schedule.
     */
    private ScheduledFuture<?> future;
    /**
     * Used in schedule as a millisecond timestamp: the time already passed since this value is
     * subtracted from period to get the first delay.
     */
    long initialDelay;
    private long period;
    private boolean paused = true;
    private final BaseTask task;
    private boolean cancelled;
    /**
     * Set by restart so the next schedule call begins its run at once; while paused, the flag
     * stays set until resume.
     */
    private boolean restartPending;

    PeriodicScheduler(ScheduledExecutorService scheduledExecutorService, BaseTask baseTask, Long l) {
        // The executor runs this PeriodicTask wrapper, which holds a reference back to this
        // scheduler, not the raw task.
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
            // When ScheduleFlags.enabled is false, passing period as the requested delay makes the
            // first run wait a full period.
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
            // The first delay is converted from seconds to milliseconds, and later runs use
            // period, also in milliseconds. restartPending is left as it is.
            this.future = this.executor.scheduleWithFixedDelay(this.task, TimeUnit.SECONDS.toMillis(seconds), this.period, TimeUnit.MILLISECONDS);
            this.paused = false;
        }
    }

    public synchronized void setPeriod(long period) {
        if (!this.cancelled) {
            // While running, the new period takes effect at once through a reschedule; while
            // paused, it is used at the next resume.
            this.period = period;
            if (!this.paused) {
                cancelScheduled();
                schedule(null);
            }
        }
    }

    private void cancelScheduled() {
        if (this.future != null) {
            // false lets a run already in progress finish.
            this.future.cancel(false);
            this.future = null;
        }
    }

    private void schedule(Long requestedDelay) {
        boolean enabled = ScheduleFlags.enabled;
        long delay;
        // A pending restart is used up here: with the flag off, the first run is at once and the
        // method returns; with it on, the delay is worked out below as usual.
        if (this.restartPending) {
            delay = 0;
            this.restartPending = false;
            if (!enabled) {
                this.future = this.executor.scheduleWithFixedDelay(this.task, 0, this.period, TimeUnit.MILLISECONDS);
                return;
            }
        }
        if (requestedDelay != null) {
            delay = requestedDelay.longValue();
            if (enabled) {
                // Example: period 60000 with 15000 ms passed since initialDelay gives 45000; with
                // 70000 ms passed it gives -10000, which is raised to 0 below.
                delay = this.period - (System.currentTimeMillis() - this.initialDelay);
            }
        } else {
            delay = this.period - (System.currentTimeMillis() - this.initialDelay);
        }
        if (delay < 0) {
            delay = 0;
        }
        // The first delay is capped at one period, so a requested 90000 with period 60000 starts
        // after 60000.
        long firstDelay = delay > this.period ? this.period : delay;
        this.future = this.executor.scheduleWithFixedDelay(this.task, firstDelay, this.period, TimeUnit.MILLISECONDS);
    }
}
