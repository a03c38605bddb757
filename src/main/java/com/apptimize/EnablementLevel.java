/*
 * Two levels, ENABLED and DISABLED, with no further data or behaviour.
 */
package com.apptimize;

enum EnablementLevel {
    ENABLED, DISABLED
}
