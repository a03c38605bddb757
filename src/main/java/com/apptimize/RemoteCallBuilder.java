/*
 * Only binds the builder to its target; it adds no methods of its own.
 */
package com.apptimize;

// The dispatcher builder under the name that ExperimentManager uses.
class RemoteCallBuilder extends DispatcherBuilder {
    RemoteCallBuilder(ExperimentManager target) {
        super(target);
    }
}
