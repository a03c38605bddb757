/*
 * Shared static count, read and written directly; the class is never instantiated.
 */
package com.apptimize;

// Counts message clients made while MessageClient.mode is set.
final class ModeCounter {
    static int count;

    private ModeCounter() {
    }
}
