/*
 * Single-operation contract for anything that can be told to flush.
 */
package com.apptimize;

interface FlushController {
    void flush();
}
