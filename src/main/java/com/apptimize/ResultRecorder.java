/*
 * Receives a set of result names in one call.
 */
package com.apptimize;

import java.util.Set;

interface ResultRecorder {
    void record(Set<String> results);
}
