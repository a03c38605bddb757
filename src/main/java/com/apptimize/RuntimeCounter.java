/*
 * Uninstantiable holder of one shared static int counter.
 */
package com.apptimize;

final class RuntimeCounter {
    static int count;

    private RuntimeCounter() {
    }
}
