/*
 * Carries one mode value; apply hands a ResetStateTask built from it to TaskDispatcher.dispatch.
 */
package com.apptimize;

// A change of the facade's mode flag, applied by a ResetStateTask.
class ModeUpdate {
    final boolean mode;

    ModeUpdate(boolean mode) {
        this.mode = mode;
    }

    void apply() {
        TaskDispatcher.dispatch(new ResetStateTask(this));
    }
}
