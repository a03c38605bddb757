/*
 * Builds a LifecycleRegistry from the application context and the other context's class loader. It
 * publishes the registry through the shared AtomicReference so another thread can read it once run
 * finishes.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class CreateManagerTask extends BaseTask {
    final AtomicReference managerReference;
    final Context ctx;
    final Context appCtx;
    
    CreateManagerTask(final Context appCtx, final Context ctx, final AtomicReference managerReference) {
        super();
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.managerReference = managerReference;
    }
    
    @Override
    public void run() {
        // appCtx must be an Application instance, or this cast throws ClassCastException.
        final LifecycleRegistry registry = new LifecycleRegistry((Application)this.appCtx, this.ctx.getClassLoader());
        this.managerReference.set(registry);
    }
}
