/*
 * A holder that cannot be instantiated; DEFAULT aliases an existing TAG constant as the shared
 * default tag.
 */
package com.apptimize;

final class LogTags {
    static final String DEFAULT = Apptimize.TAG;

    private LogTags() {
    }
}
