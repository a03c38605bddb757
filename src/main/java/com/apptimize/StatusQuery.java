/*
 * Reports, as two separate checks, whether something is ready and whether it is enabled.
 */
package com.apptimize;

public interface StatusQuery {
    boolean isReady();

    boolean isEnabled();
}
