/*
 * An immutable bundle of visibility, enablement and interaction mode, with the three booleans
 * derived once in the constructor.
 */
package com.apptimize;

/**
 * The state of a node of the config tree as its conditions leave it: hidden or visible, enabled or not,
 * and whether the device is a test device.
 */
class ViewState {
    final VisibilityLevel visibility;
    final EnablementLevel enablement;
    final InteractionMode mode;
    final boolean hidden;
    final boolean visible;
    final boolean active;

    ViewState(VisibilityLevel visibility, EnablementLevel enablement, InteractionMode mode) {
        this.visibility = visibility;
        this.enablement = enablement;
        this.mode = mode;
        // hidden holds only for HIDDEN, visible is its negation, and active holds only for
        // ENABLED, so a null visibility counts as visible.
        this.hidden = visibility == VisibilityLevel.HIDDEN;
        this.visible = !hidden;
        this.active = enablement == EnablementLevel.ENABLED;
    }

    static ViewState initial() {
        // The starting state is visible, disabled and normal, so active starts false.
        return new ViewState(VisibilityLevel.VISIBLE, EnablementLevel.DISABLED, InteractionMode.NORMAL);
    }
}
