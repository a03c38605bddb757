package com.apptimize;

// A change kept as a rule for the view's children, applied after layout.
class SecondaryAction extends Action {
    SecondaryAction(Object payload) {
        super(payload);
    }
}
