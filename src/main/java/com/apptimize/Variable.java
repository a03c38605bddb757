/*
 * The plain config value, with no test method or qualifier attached, as ValueParser builds it.
 */
package com.apptimize;

class Variable extends VariableValue {
    Variable(String type, Object value, boolean isDefault) {
        super(type, value, isDefault);
    }
}
