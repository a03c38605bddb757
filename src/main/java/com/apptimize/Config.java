/*
 * Base for values produced on demand: get delegates to compute, which throws with the subclass's
 * name unless a subclass overrides one of them.
 */
package com.apptimize;

/**
 * A value worked out on demand: subclasses give either {@link #get()} or {@link #compute()}.
 */
abstract class Config<T> {
    static boolean debug;
    static boolean shortCircuit;

    public T get() {
        return compute();
    }

    public T compute() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }
}
