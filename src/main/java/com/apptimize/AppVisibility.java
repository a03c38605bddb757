/*
 * Four visibility states of the app, starting with INITIAL.
 */
package com.apptimize;

enum AppVisibility {
    INITIAL, STARTED, BACKGROUNDED, FOREGROUNDED
}
