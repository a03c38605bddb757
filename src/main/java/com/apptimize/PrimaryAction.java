/*
 * Action subtype that only passes its payload on to Action.
 */
package com.apptimize;

// A change applied to the view itself.
class PrimaryAction extends Action {
    PrimaryAction(Object payload) {
        super(payload);
    }
}
