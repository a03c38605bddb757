/*
 * handle resets the evaluation state cache it was given and does nothing else.
 */
package com.apptimize;

/**
 * On a sync, publishes the cache's current checksum.
 */
class SyncHandler {
    final EvaluationStateCache cache;

    SyncHandler(EvaluationStateCache cache) {
        this.cache = cache;
    }

    void handle() {
        cache.reset();
    }
}
