/*
 * Makes the messenger when the service is created. Each bind is answered with a binder from a
 * BinderSupplier, or with null when no messenger could be had, which refuses the bind.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

// The library's service: hands the bridge's clients the messenger of the running library instance.
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();
    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new MessengerProvider(this).get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger == null ? null : new BinderSupplier(this).get();
    }
}
