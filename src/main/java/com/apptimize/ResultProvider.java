/*
 * Declares a single accessor that supplies a SessionListener2 instance.
 */
package com.apptimize;

public interface ResultProvider {
    SessionListener2 getValue();
}
