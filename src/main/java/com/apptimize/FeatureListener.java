/*
 * Single-method callback that takes no arguments, so no details of the change are passed.
 */
package com.apptimize;

// Told when the features of the current config change.
public interface FeatureListener {
    void onUpdate();
}
