/*
 * The states SyncController uses: PENDING at first, STARTED after resume, SUSPENDED after suspend.
 */
package com.apptimize;

enum SyncState {
    PENDING,
    STARTED,
    SUSPENDED
}
