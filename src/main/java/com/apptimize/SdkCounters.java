/*
 * Holder of one shared static int, starting at zero.
 */
package com.apptimize;

class SdkCounters {
    static int counter;
}
