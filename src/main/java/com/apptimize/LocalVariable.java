/*
 * Passes type, value and default flag straight to Variable and adds nothing else.
 */
package com.apptimize;

// A variable whose value was set on this device rather than by the config.
class LocalVariable extends Variable {
    LocalVariable(String type, Object value, boolean isDefault) {
        super(type, value, isDefault);
    }
}
