package com.apptimize;

/**
 * Converts by converting to an intermediary first.
 * @param <R> the input/output type of this chain
 * @param <S> the middle input/output type
 * @param <T> the output/input type of this chain
 */
public class ConverterChain<R, S, T> implements JsonConverter<R, T> {

    private JsonConverter<R, S> inner;
    private JsonConverter<S, T> outer;

    private ConverterChain(JsonConverter<S, T> outer, JsonConverter<R, S> inner) {
        this.outer = outer;
        this.inner = inner;
    }

    public static <R, S, T> ConverterChain<R, S, T> of(JsonConverter<S, T> outer, JsonConverter<R, S> inner) {
        return new ConverterChain<R, S, T>(outer, inner);
    }

    @Override
    public T forward(R r) {
        return outer.forward(inner.forward(r));
    }

    @Override
    public R reverse(T t) {
        return inner.reverse(outer.reverse(t));
    }

    @Override
    public Class<? extends T> getOutputType() {
        return outer.getOutputType();
    }

    @Override
    public Class<R> getInputType() {
        return inner.getInputType();
    }
}
