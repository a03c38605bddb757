/*
 * Static fields default to false; the private constructor keeps the class from being instantiated.
 */
package com.apptimize;

// Switches for debugging output and storage, off unless a debugging build turns them on.
final class DebugFlags2 {
    static boolean traceEnabled;
    static boolean useExternalStorage;
    static boolean verbose;

    private DebugFlags2() {
    }
}
