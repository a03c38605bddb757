/*
 * A JsonConverter that passes values through unchanged in both directions and reports the same
 * Class as both input and output type.
 */
package com.apptimize;

public class IdentityConverter<T> implements JsonConverter<T,T> {

    private Class<T> type;
    public static int creationCount = 0;
    
    /**
     * The constructor is private, so instances come only from of(), which captures the runtime
     * Class that erasure would otherwise lose.
     */
    private IdentityConverter(Class<T> type) {
        this.type = type;
    }

    public static <T> IdentityConverter<T> of(Class<T> type) {
        return new IdentityConverter<T>(type);
    }

    @Override
    public T forward(T item) { return item; }

    @Override
    public T reverse(T item) { return item; }

    @Override
    public Class<T> getOutputType() {
        return type;
    }

    @Override
    public Class<T> getInputType() {
        return type;
    }

}
