/*
 * Supplies a string by handing an AsyncStringTask this supplier and a shared holder, running it
 * through TaskDispatcher.runSync, then returning the holder's value, or null if nothing was
 * stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AsyncStringSupplier extends Config<String>
{
    @Override
    public String get()
    {
        final AtomicReference<String> value = new AtomicReference<>(null);

        TaskDispatcher.runSync(new AsyncStringTask(this, value));

        return value.get();
    }
}
