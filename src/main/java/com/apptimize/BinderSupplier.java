/*
 * Supplies the IBinder of the given service's messenger each time get is called.
 */
package com.apptimize;

import android.os.IBinder;

class BinderSupplier extends Config<IBinder>
{
    final ApptimizeService service;

    BinderSupplier(ApptimizeService service)
    {
        this.service = service;
    }

    @Override
    public IBinder get()
    {
        return service.messenger.getBinder();
    }
}
