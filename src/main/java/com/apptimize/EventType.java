/*
 * Enumerates the kinds of event values; the constants carry no behavior.
 */
package com.apptimize;

public enum EventType {
    APP_ID,
    BUCKETS,
    EMPTY,
    EXPOSURE,
    ID_LIST,
    INT_VALUE,
    PARAMS,
    STRING_VALUE,
    EVENT,
    VARIANT,
    REPORT
}
