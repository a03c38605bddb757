/*
 * Immutable pair of unchecked bounds: 10 and 20 cover buckets 10 through 19, ten in all, and equal
 * bounds cover none.
 */
package com.apptimize;

// A range of user buckets, lower bound included, upper bound excluded.
class RolloutRange {
    private final int lowerBound;
    private final int upperBound;

    RolloutRange(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    int getLowerBound() {
        return lowerBound;
    }

    int getUpperBound() {
        return upperBound;
    }
}
