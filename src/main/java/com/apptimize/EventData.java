/*
 * Event kinds whose getV3Prefix comes from a table indexed by ordinal, which must follow the
 * declaration order.
 */
package com.apptimize;

public enum EventData {
    CUSTOM,
    INTERNAL,
    DIAGNOSTIC,
    SCREEN,
    ELEMENT;

    private static final String[] v3Prefixes = {"", "internal.", "diagnostic.", "screen.", "element."};

    public String getKey() {
        return name();
    }

    public String getV3Prefix() {
        return v3Prefixes[ordinal()];
    }
}
