/*
 * Static getters that read an ApptimizeVar's fields directly.
 */
package com.apptimize;

final class VariableAccessor {
    private VariableAccessor() {
    }

    static String getName(ApptimizeVar<?> var) {
        return var.name;
    }

    /**
     * The key is the variable's name: getKey and getName return the same field.
     */
    static String getKey(ApptimizeVar<?> var) {
        return var.name;
    }

    static String getType(ApptimizeVar<?> var) {
        return var.type;
    }

    static String getQualifier(ApptimizeVar<?> var) {
        return var.qualifier;
    }

    static String getDescription(ApptimizeVar<?> var) {
        return var.description;
    }

    static Object getDefaultValue(ApptimizeVar<?> var) {
        return var.defaultValue;
    }

    static Object getValue(ApptimizeVar<?> var) {
        return var.value;
    }
}
