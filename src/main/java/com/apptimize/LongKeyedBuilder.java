package com.apptimize;

public abstract class LongKeyedBuilder<T extends LongKeyedBuilder<T>> extends AbstractBuilder<T, TargetEvent> {
    private long id;
    private TargetSpec callback;

    public LongKeyedBuilder(EventType config) {
        super(config);
    }

    public T setId(long id) {
        this.id = id;
        return self();
    }

    public T setCallback(TargetSpec callback) {
        this.callback = callback;
        return self();
    }

    @Override
    public TargetEvent build() {
        return new TargetEvent(this);
    }

    static long _access$1300(LongKeyedBuilder builder) {
        return builder.id;
    }

    static TargetSpec _access$1400(LongKeyedBuilder builder) {
        return builder.callback;
    }
}
