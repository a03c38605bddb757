/*
 * A single int-returning method, so a lambda can supply the bucket.
 */
package com.apptimize;

// Gives the bucket a user falls in, for rollouts.
interface UserBucket {
    int getUserBucket();
}
