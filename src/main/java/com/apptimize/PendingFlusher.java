/*
 * Callback interface with one no-argument flush method and no result.
 */
package com.apptimize;

interface PendingFlusher {
    void flush();
}
