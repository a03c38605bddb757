/*
 * Gives each thread its own CountHolder, created with a count of zero on first get.
 */
package com.apptimize;

class CountHolderLocal extends ThreadLocal<CountHolder> {
    final ReentrancyCounter counter;

    CountHolderLocal(ReentrancyCounter counter) {
        this.counter = counter;
    }

    @Override
    protected CountHolder initialValue() {
        return new CountHolder();
    }
}
