/*
 * A config walker with no app or session id, whose visitor is the given condition collector.
 */
package com.apptimize;

class CollectingWalker extends ConfigWalker {
    CollectingWalker(ConditionCollector collector) {
        super(null, null, collector);
    }
}
