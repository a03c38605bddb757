/*
 * Subclasses supply open and close; close may throw IOException, and TAG holds the simple class
 * name for logging.
 */
package com.apptimize;

import java.io.IOException;

// A lock held on a file across the app's processes.
abstract class LockHandle {
    static final String TAG = LockHandle.class.getSimpleName();

    abstract void open();

    abstract void close() throws IOException;
}
