/*
 * Adapts between Number and Integer and reports both classes. An Integer is already a Number, so
 * it passes through unchanged.
 */
package com.apptimize;

public class NumberIntegerConverter implements ValueConverter<Number, Integer> {

    @Override
    public Number toNumber(Integer value) {
        return value;
    }

    @Override
    public Integer toInteger(Number value) {
        // intValue drops any fraction, so 3.9 becomes 3, and a null value throws
        // NullPointerException.
        return value.intValue();
    }

    @Override
    public Class<Number> getNumberType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getIntegerType() {
        return Integer.class;
    }
}
