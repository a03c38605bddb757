/*
 * A check run against a DefaultSession, answering whether it holds.
 */
package com.apptimize;

interface ExperimentPredicate {
    boolean evaluate(DefaultSession session);
}
