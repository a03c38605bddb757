/*
 * Fluent builder that stores a timeout and a retry delay in milliseconds and builds a TimedEvent
 * from itself, which can read both values back through the static getters. Both values stay 0
 * unless set.
 */
package com.apptimize;

public abstract class TimedRequestBuilder<T extends TimedRequestBuilder<T>> extends AbstractBuilder<T, TimedEvent> {
    private long retryDelayMs;
    private long timeoutMs;

    public TimedRequestBuilder(EventType eventType) {
        super(eventType);
    }

    public T setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        return self();
    }

    public T setRetryDelayMs(long retryDelayMs) {
        this.retryDelayMs = retryDelayMs;
        return self();
    }

    @Override
    public TimedEvent build() {
        return new TimedEvent(this);
    }

    static long getTimeoutMs(TimedRequestBuilder builder) {
        return builder.timeoutMs;
    }

    static long getRetryDelayMs(TimedRequestBuilder builder) {
        return builder.retryDelayMs;
    }
}
