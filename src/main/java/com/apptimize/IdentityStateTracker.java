/*
 * Tracks the latest pushed ActionEvent as its own state; currentState returns null while only the
 * initial entry remains.
 */
package com.apptimize;

class IdentityStateTracker extends TypedStateStack<ActionEvent, ActionEvent> {
    @Override
    protected ActionEvent createState(ActionEvent eventData) {
        return eventData;
    }

    public IdentityStateTracker() {
        super(ActionEvent.class, null);
    }
}
