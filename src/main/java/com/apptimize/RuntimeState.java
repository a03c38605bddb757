/*
 * Uninstantiable holder of one shared static boolean switch.
 */
package com.apptimize;

final class RuntimeState {
    static boolean override;

    private RuntimeState() {
    }
}
