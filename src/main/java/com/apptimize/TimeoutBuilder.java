package com.apptimize;

public abstract class TimeoutBuilder<T extends TimeoutBuilder<T>> extends AbstractBuilder<T, TimeoutEvent> {
    private long connectTimeoutMs;
    private long readTimeoutMs;
    private long writeTimeoutMs;

    public TimeoutBuilder(EventType eventType) {
        super(eventType);
    }

    public T setConnectTimeoutMs(long j) {
        this.connectTimeoutMs = j;
        return self();
    }

    public T setReadTimeoutMs(long j) {
        this.readTimeoutMs = j;
        return self();
    }

    public T setWriteTimeoutMs(long j) {
        this.writeTimeoutMs = j;
        return self();
    }

    @Override
    public TimeoutEvent build() {
        return new TimeoutEvent(this);
    }

    static long getConnectTimeoutMs(TimeoutBuilder builder) {
        return builder.connectTimeoutMs;
    }

    static long getReadTimeoutMs(TimeoutBuilder builder) {
        return builder.readTimeoutMs;
    }

    static long getWriteTimeoutMs(TimeoutBuilder builder) {
        return builder.writeTimeoutMs;
    }
}
