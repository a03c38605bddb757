/*
 * Action that also serves as a Rule: getType returns the constructor's type, and getTarget
 * forwards to the inherited getPayload.
 */
package com.apptimize;

// A change kept as a rule for the view's children, applied after layout.
class SecondaryAction extends Action implements Rule {
    private final String type;

    SecondaryAction(String type, Object payload) {
        super(payload);
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Object getTarget() {
        return getPayload();
    }
}
