/*
 * The payload is passed as a plain Object, so the signature does not fix its type.
 */
package com.apptimize;

/**
 * Receives the payload of an action (or a dashboard command) and applies it.
 */
interface ActionHandler {
    void handle(Object payload);
}
