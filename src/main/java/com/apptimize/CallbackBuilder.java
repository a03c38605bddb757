package com.apptimize;

import java.util.Map;

public abstract class CallbackBuilder<T extends CallbackBuilder<T>> extends AbstractBuilder<T, CallbackEvent> {
    private String label;
    private EventData handler;
    private Map<String, Object> extras;

    public CallbackBuilder(EventType config) {
        super(config);
    }

    public T setLabel(String label) {
        this.label = label;
        return self();
    }

    public T setHandler(EventData handler) {
        this.handler = handler;
        return self();
    }

    public T setExtras(Map<String, Object> extras) {
        this.extras = extras;
        return self();
    }

    @Override
    public CallbackEvent build() {
        return new CallbackEvent(this);
    }

    static String _access$800(CallbackBuilder builder) {
        return builder.label;
    }

    static EventData _access$900(CallbackBuilder builder) {
        return builder.handler;
    }

    static Map _access$1000(CallbackBuilder builder) {
        return builder.extras;
    }
}
