package com.apptimize;

// Marks the constructor of StreamParser that ResourceLoader's parsers call.
final class ResourceLoaderAccess {
    private ResourceLoaderAccess() {
    }
}
