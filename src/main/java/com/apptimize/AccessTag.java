package com.apptimize;

// Marker argument of package-visible constructors that stand in for private ones.
final class AccessTag {
    private AccessTag() {
    }
}
