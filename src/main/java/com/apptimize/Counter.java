/*
 * A static count shared by all threads, with no locking.
 */
package com.apptimize;

final class Counter {
    // counts colours written while Flags.mode is set
    static int value;

    private Counter() {
    }
}
