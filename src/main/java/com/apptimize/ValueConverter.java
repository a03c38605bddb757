/*
 * Conversions in both directions, plus the class objects of both types for checks at run time.
 */
package com.apptimize;

/**
 * Converts between a number type and an integer type.
 */
interface ValueConverter<N, I> {
    N toNumber(I value);

    I toInteger(N value);

    Class<N> getNumberType();

    Class<I> getIntegerType();
}
