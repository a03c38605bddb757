package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class CreateManagerTask extends BaseTask {
    final AtomicReference managerReference;
    final Context ctx;
    final Context appCtx;
    
    CreateManagerTask(final Context appCtx1, final Context ctx1, final AtomicReference atomicRef) {
        super();
        this.appCtx = appCtx1;
        this.ctx = ctx1;
        this.managerReference = atomicRef;
    }
    
    @Override
    public void run() {
        final LifecycleRegistry registry = new LifecycleRegistry((Application)this.appCtx, this.ctx.getClassLoader());
        this.managerReference.set(registry);
    }
}
