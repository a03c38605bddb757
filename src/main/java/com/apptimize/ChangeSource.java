/*
 * Two origins of a change: LOCAL and REMOTE.
 */
package com.apptimize;

enum ChangeSource {
    LOCAL,
    REMOTE
}
