/*
 * Returns the SDK version that ApptimizeSdkCore holds; the class cannot be instantiated.
 */
package com.apptimize;

final class BuildInfo {
    private BuildInfo() {
    }

    static String version() {
        return ApptimizeSdkCore.sdkVersion;
    }
}
