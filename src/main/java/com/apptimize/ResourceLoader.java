/*
 * Parses a stream with the given parser and always closes it; an IOException from close replaces
 * any parse exception or result.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

// Reads resources through the stream parsers it owns.
class ResourceLoader {
    <T> T load(InputStream in, StreamParser<T> parser) throws IOException {
        try {
            return parser.parse(in);
        } finally {
            in.close();
        }
    }
}
