/*
 * Callbacks for a received configuration and for becoming active or inactive.
 */
package com.apptimize;

public interface ConfigListener {

    void onConfigReceived();

    void onActive();

    void onInactive();
}
