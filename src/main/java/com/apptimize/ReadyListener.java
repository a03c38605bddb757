/*
 * Callback with two no-argument outcomes, onReady and onFailure.
 */
package com.apptimize;

interface ReadyListener {
    void onReady();

    void onFailure();
}
