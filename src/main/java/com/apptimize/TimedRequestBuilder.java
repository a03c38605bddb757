package com.apptimize;

public abstract class TimedRequestBuilder<T extends TimedRequestBuilder<T>> extends AbstractBuilder<T, TimedEvent> {
    private long retryDelayMs;
    private long timeoutMs;

    public TimedRequestBuilder(EventType eventType) {
        super(eventType);
    }

    public T setTimeoutMs(long j) {
        this.timeoutMs = j;
        return self();
    }

    public T setRetryDelayMs(long j) {
        this.retryDelayMs = j;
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
