/*
 * Uninstantiable holder of a single static boolean switch.
 */
package com.apptimize;

final class RefreshBuildFlags {
    // when set, a fetch tries only its first address
    static boolean flowFlag;

    private RefreshBuildFlags() {
    }
}
