/*
 * Wraps a single ExperimentManager reference, set once in the constructor and exposed as a final
 * field.
 */
package com.apptimize;

// gives the call handlers the manager that records their events and attributes
class EventTracker
{
    final ExperimentManager delegate;

    EventTracker(ExperimentManager delegate)
    {
        this.delegate = delegate;
    }
}
