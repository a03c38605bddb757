/*
 * Base of the changes a rule holds; it only stores the payload, which is fixed when the change is
 * built.
 */
package com.apptimize;

/**
 * A change that a rule applies to a view; its payload goes to the view's action handler.
 */
abstract class Action {
    private final Object payload;

    Action(Object payload) {
        this.payload = payload;
    }

    Object getPayload() {
        return payload;
    }
}
