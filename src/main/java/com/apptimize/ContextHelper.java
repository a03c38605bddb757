/*
 * Static helper class that is never instantiated.
 */
package com.apptimize;

import android.content.Context;

final class ContextHelper {
    private ContextHelper() {
    }

    // The application's context, so that no activity is held.
    static Context wrap(Context context) {
        Context application = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null, so the result
        // is non-null whenever the argument is.
        return application != null ? application : context;
    }
}
