/*
 * Four tracking states, from the initial one through active and pausing to backgrounded.
 */
package com.apptimize;

enum TrackingState {
    INITIAL, ACTIVE, PAUSING, BACKGROUNDED
}
