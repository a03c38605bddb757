package com.apptimize;

import java.io.InputStream;

abstract class StreamParser<T> {
    public String checksum = null;
    public String id = null;
    public String name = null;
    public String path = null;
    final ResourceLoader this$0;

    public abstract T parse(InputStream inputStream);

    private StreamParser(ResourceLoader resourceLoader) {
        this.this$0 = resourceLoader;
    }

    StreamParser(ResourceLoader resourceLoader, ResourceLoaderAccess access) {
        this(resourceLoader);
    }
}
