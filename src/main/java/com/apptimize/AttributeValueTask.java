/*
 * Looks up an attribute value: compute passes itself and a null-seeded holder to an
 * AttributeFetchTask run through TaskDispatcher.runSync, then returns whatever the holder contains
 * afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeValueTask extends Config<Object> {
    final String attributeName;

    AttributeValueTask(String attributeName) { this.attributeName = attributeName; }

    @Override
    public Object compute() {
        final AtomicReference<Object> result = new AtomicReference<Object>(null);
        TaskDispatcher.runSync(new AttributeFetchTask(this, result));
        return result.get();
    }
}
