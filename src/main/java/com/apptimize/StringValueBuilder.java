package com.apptimize;

public abstract class StringValueBuilder<T extends StringValueBuilder<T>> extends AbstractBuilder<T, AppIdEvent> {
    private String value;

    public StringValueBuilder(EventType config) {
        super(config);
    }

    public T setValue(String value) {
        this.value = value;
        return self();
    }

    @Override
    public AppIdEvent build() {
        return new AppIdEvent(this);
    }

    static String _access$3000(StringValueBuilder builder) {
        return builder.value;
    }
}
