/*
 * A mutable start and end pair tied to a MethodPatcher.
 */
package com.apptimize;

class TimeSpan {

    final MethodPatcher patcher;
    long start;
    long end;

    TimeSpan(MethodPatcher patcher, long start, long end) {
        this.patcher = patcher;
        this.start = start;
        this.end = end;
    }
}
