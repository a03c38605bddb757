/*
 * Holds one immutable path string; the class can't be subclassed.
 */
package com.apptimize;

// a path on the results server that queued entries are posted to
final class Endpoint {
    final String path;

    Endpoint(String path) {
        this.path = path;
    }
}
