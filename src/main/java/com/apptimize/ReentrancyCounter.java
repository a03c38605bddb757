/*
 * Keeps a separate count per thread in a ThreadLocal holder; increment and decrement change only
 * the calling thread's count, and getDepth returns it.
 */
package com.apptimize;

public class ReentrancyCounter {

    /**
     * Each thread reads and writes only its own holder, so no locking is needed; nothing stops the
     * count from going negative.
     */
    private ThreadLocal<CountHolder> counter = new CountHolderLocal(this);

    public void increment() {
        CountHolder value = counter.get();
        value.count = value.count + 1;
    }

    public void decrement() {
        CountHolder value = counter.get();
        value.count = value.count - 1;
    }

    public int getDepth() {
        CountHolder value = counter.get();
        return value.count;
    }
}
