/*
 * Static helper whose wrap returns the LayoutCallback itself, typed as MethodAccessor.
 */
package com.apptimize;

final class Handlers {
    private Handlers() {
    }

    static MethodAccessor wrap(LayoutCallback callback) {
        return callback;
    }
}
