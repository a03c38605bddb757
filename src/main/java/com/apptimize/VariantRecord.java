/*
 * An immutable triple of test id, variant id and phase, all primitive longs, so none can be null.
 */
package com.apptimize;

/**
 * The variant a user was put in for a test, and the phase of the test then.
 */
class VariantRecord {
    final long testId;
    final long variantId;
    final long phase;

    VariantRecord(long testId, long variantId, long phase) {
        this.testId = testId;
        this.variantId = variantId;
        this.phase = phase;
    }
}
