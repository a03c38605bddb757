/*
 * Base for parsers that turn an InputStream into a T. It holds a ResourceLoader and public
 * checksum, id, name and path fields that start as null.
 */
package com.apptimize;

import java.io.InputStream;

abstract class StreamParser<T> {
    public String checksum = null;
    public String id = null;
    public String name = null;
    public String path = null;
    final ResourceLoader loader;

    public abstract T parse(InputStream inputStream);

    StreamParser(ResourceLoader resourceLoader) {
        this.loader = resourceLoader;
    }
}
