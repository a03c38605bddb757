/*
 * Accepts ActivityListener2 instances, such as ListenerRegistry, for registration.
 */
package com.apptimize;

interface LifecycleSource {
    void addListener(ActivityListener2 listener);
}
