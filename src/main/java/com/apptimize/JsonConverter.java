/*
 * Declares a two-way conversion between an input and an output type, plus accessors that report
 * both types.
 */
package com.apptimize;

/**
 * Converts values of an input type to an output type and back.
 */
interface JsonConverter<I, O> {
    O forward(I item);

    I reverse(O item);

    Class<? extends O> getOutputType();

    Class<I> getInputType();
}
