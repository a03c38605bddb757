/*
 * Supplies a string by running a SyncStringTask with this supplier and a shared holder through
 * TaskDispatcher.runSync, then returning the holder's value, or null if nothing was stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class SyncStringSupplier extends Config<String>
{
    @Override
    public String get()
    {
        final AtomicReference<String> value = new AtomicReference<>(null);

        TaskDispatcher.runSync(new SyncStringTask(this, value));

        return value.get();
    }
}
