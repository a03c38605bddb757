/*
 * Logs at trace level a view handler's name, a space, then the reflected method it concerns.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class Tracer {
    private static final String TAG = Tracer.class.getSimpleName();

    private Tracer() {
    }

    static void trace(ViewHandler<?, ?, ?> handler, Method method) {
        Logger.trace(TAG, handler.getName() + " " + method);
    }
}
