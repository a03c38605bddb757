/*
 * Fluent builder for connect, read and write timeouts in milliseconds. Each setter returns self(),
 * so subclasses such as ReportBuilder keep their own type through a chain of calls. build passes
 * the builder to TimeoutEvent, which can read the values through the static getters; any value not
 * set stays 0.
 */
package com.apptimize;

public abstract class TimeoutBuilder<T extends TimeoutBuilder<T>> extends AbstractBuilder<T, TimeoutEvent> {
    private long connectTimeoutMs;
    private long readTimeoutMs;
    private long writeTimeoutMs;

    public TimeoutBuilder(EventType eventType) {
        super(eventType);
    }

    public T setConnectTimeoutMs(long connectTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        return self();
    }

    public T setReadTimeoutMs(long readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
        return self();
    }

    public T setWriteTimeoutMs(long writeTimeoutMs) {
        this.writeTimeoutMs = writeTimeoutMs;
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
