/*
 * A ConfigWalker whose only non-null argument is the given DefaultsCollector.
 */
package com.apptimize;

class DefaultsWalker extends ConfigWalker {
    DefaultsWalker(DefaultsCollector collector) {
        super(null, null, collector);
    }
}
