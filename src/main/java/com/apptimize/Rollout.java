/*
 * Each constant carries a stored code that differs from its ordinal: C has ordinal 2 but value 3,
 * UNKNOWN is -1, and codes 2 and 6 are absent.
 */
package com.apptimize;

/**
 * The rollout states of the library on a device: each has a stored code and the fraction of
 * installations (by app key) that it takes in.
 */
enum Rollout {
    UNKNOWN(-1, 0.0),
    A(1, 0.0),
    C(3, 0.0),
    D(4, 1.0),
    E(5, 0.0),
    G(7, 0.0);

    private final int value;
    private final double fraction;

    Rollout(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
