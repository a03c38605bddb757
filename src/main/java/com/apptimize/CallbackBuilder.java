/*
 * Builds a CallbackEvent from the shared event settings plus a label, an EventData handler and an
 * extras map. Each setter returns self() so calls chain.
 */
package com.apptimize;

import java.util.Map;

public abstract class CallbackBuilder<T extends CallbackBuilder<T>> extends AbstractBuilder<T, CallbackEvent> {
    String label;
    EventData handler;
    Map<String, Object> extras;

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
        // The builder itself is passed, so the event reads the fields as they stand at this call.
        return new CallbackEvent(this);
    }
}
