/*
 * Holder of one static boolean, false until something sets it.
 */
package com.apptimize;

class ScheduleFlags {
    static boolean enabled;
}
