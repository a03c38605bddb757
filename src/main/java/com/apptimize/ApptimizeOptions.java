/*
 * Optional settings passed to setup; each setter returns the same object, so calls can be chained.
 */
package com.apptimize;

public class ApptimizeOptions {

    public enum LogLevel {
        VERBOSE, INFO, WARN, ERROR, ASSERT
    }

    private String deviceName;

    public String getDeviceName() {
        return this.deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }
}
