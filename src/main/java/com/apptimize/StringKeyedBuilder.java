package com.apptimize;

public abstract class StringKeyedBuilder<T extends StringKeyedBuilder<T>> extends AbstractBuilder<T, StringEvent> {
    private String key;

    public StringKeyedBuilder(EventType config) {
        super(config);
    }

    public T setKey(String key) {
        this.key = key;
        return self();
    }

    @Override
    public StringEvent build() {
        return new StringEvent(this);
    }

    static String _access$3100(StringKeyedBuilder builder) {
        return builder.key;
    }
}
