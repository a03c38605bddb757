/*
 * Two outcomes of an experiment update: it changed, or it was ignored.
 */
package com.apptimize;

enum ExperimentChangeType {
    CHANGED,
    IGNORED
}
