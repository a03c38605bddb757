/*
 * Adds buffering, with the default buffer size, to a raw input stream.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.InputStream;

// Buffered reader of a socket's input stream.
class BufferedInput extends BufferedInputStream {
    BufferedInput(InputStream in) {
        super(in);
    }
}
