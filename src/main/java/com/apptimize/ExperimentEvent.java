/*
 * Contract for session events that report the id of their test.
 */
package com.apptimize;

/**
 * Something that happened in a test during the session, kept by test id.
 */
interface ExperimentEvent {
    long getTestId();
}
